package com.quarolix.api

import kotlinx.serialization.Serializable

/**
 * Один транспорт VLESS-профиля: обязательный [kind], необязательные [ports] (по умолчанию пусто)
 * и [params] (по умолчанию null).
 */
@Serializable
data class ApiTransport(
    val kind: String,
    val ports: List<Int> = emptyList(),
    val params: ApiAwgParams? = null,
)
