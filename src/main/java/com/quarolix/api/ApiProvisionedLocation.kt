package com.quarolix.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A WireGuard location the app has been issued a peer on. [address] is the IPv4 tunnel
 * address (required); [addressV6] is the IPv6 tunnel address ("" when absent);
 * [endpoint] and [serverPublicKey] describe the server side of the tunnel.
 * [hasIpv6] defaults to false when the field is absent.
 */
@Serializable
data class ApiProvisionedLocation(
    val id: Int,
    val country: String,
    @SerialName("country_name") val countryName: String = "",
    val city: String = "",
    val region: String = "",
    @SerialName("has_ipv6") val hasIpv6: Boolean = false,
    val name: String = "",
    val address: String,
    @SerialName("address_v6") val addressV6: String = "",
    val endpoint: String,
    @SerialName("server_public_key") val serverPublicKey: String,
    @SerialName("preshared_key") val presharedKey: String,
    @SerialName("allowed_ips") val allowedIps: String = "0.0.0.0/0, ::/0",
    val dns: String = "",
    val mtu: Int = 1280,
    @SerialName("persistent_keepalive") val persistentKeepalive: Int = 25,
    // IP address for `endpoint`; null when not sent.
    @SerialName("endpoint_ip") val endpointIp: String? = null,
    // Whether the location can currently be connected to.
    val available: Boolean = true,
    val transports: List<ApiTransport> = emptyList(),
    val peers: Map<String, ApiPeerAddresses> = emptyMap(),
)
