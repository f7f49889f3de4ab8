/*
 * Runs one of five short coroutine bodies chosen by classId. Each body casts the untyped fields
 * incomingLink, nav and ready to the types it needs. invoke calls create to copy those fields into
 * a new instance, then runs invokeSuspend once with a successful Unit result. Bodies 1 and 4 read
 * their CoroutineScope from the value passed to create, which is stored in incomingLink.
 */
package com.quarolix.android.app.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.text.TextDragObserver
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.DialogNavigator
import com.quarolix.android.tunnel.TunnelRuntime
import com.quarolix.api.ApiProvisionedLocation
import java.net.Inet4Address
import java.net.InetAddress
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Several coroutine bodies share this class; classId selects which one runs.
class KoraAppLambda(
	val classId: Int,
	var incomingLink: Any?,
	val nav: Any?,
	val ready: Any?,
	completion: Continuation<Any?>?,
): SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
	/**
	 * Arguments are remapped: navigator goes to incomingLink, list to nav and state to ready,
	 * which matches the casts in body 2.
	 */
	constructor(state: MutableState<*>, navigator: DialogNavigator, list: SnapshotStateList<*>, completion: Continuation<Any?>?) :
		this(2, navigator, list, state, completion)

	constructor(nav: Any?, ready: Any?, completion: Continuation<Any?>?, classId: Int) :
		this(classId, null, nav, ready, completion)

	constructor(incomingLink: String?, nav: Any?, ready: MutableState<*>, completion: Continuation<Any?>?, classId: Int) :
		this(classId, incomingLink, nav, ready, completion)

	override fun invokeSuspend(`$result`: Result<Any?>): Any? {
		when(classId) {
			0 -> {
				`$result`.getOrThrow().let{
					// Navigates only when a link is present and ready is true, so a link with
					// ready false does nothing; popUpTo(0) clears the back stack, leaving redeem
					// as the only entry.
					if (!(incomingLink == null || !(ready as MutableState<Boolean>).value)) {
						(nav as NavHostController).navigate("redeem") {
							popUpTo(0)
							launchSingleTop = true
						}
					}
					return@invokeSuspend Unit
				}
			}
			1 -> {
				`$result`.getOrThrow().let{
					val scope = this@KoraAppLambda.incomingLink as CoroutineScope
					val scope1 = nav as PointerInputScope
					val observer = ready as TextDragObserver
					// Taps and drags are detected in two separate coroutines, so both detectors
					// listen to the same pointer input at once; the drag job is what gets
					// returned.
					scope.launch { scope1.detectTapGestures(onPress = { observer.onDown(it) }, onTap = { observer.onUp() }) }
					return@invokeSuspend scope.launch { scope1.detectDragGestures(onDragStart = observer::onStart, onDrag = { change, point -> observer.onDrag(point) }, onDragEnd = observer::onStop, onDragCancel = observer::onCancel) }
				}
			}
			2 -> {
				`$result`.getOrThrow().let{
					val collectionNotIn = (ready as MutableState<Set<NavBackStackEntry>>).value
					val dialogNavigator = incomingLink as DialogNavigator
					val transientEntries = nav as SnapshotStateList<NavBackStackEntry>
					// Entries still on the dialog back stack or in the transient list are left
					// alone; only the rest are marked as having finished their transition.
					for (entry in collectionNotIn) {
						if (!dialogNavigator.state.backStack.value.contains(entry) && !transientEntries.contains(entry)) {
							dialogNavigator.state.markTransitionComplete(entry)
						}
					}
					return@invokeSuspend Unit
				}
			}
			3 -> {
				`$result`.getOrThrow().let{
					// The link is written to ready before the callback in nav runs, so the
					// callback sees the new value; a null link skips both steps.
					val rawUri = incomingLink as String?
					if (rawUri != null) {
						(ready as MutableState<String>).value = rawUri
						(nav as () -> Unit).invoke()
					}
					return@invokeSuspend Unit
				}
			}
			else -> {
				val scope = incomingLink as CoroutineScope
				`$result`.getOrThrow().let{
					val unpinned = (nav as List<ApiProvisionedLocation>).filter { it.endpointIp == null }
					// The host is the text before the last colon, so an endpoint h:51820 gives h.
					// A failed lookup yields null and drops that location, and an IPv4 address is
					// preferred over the first result.
					val resolved: Map<Int, String> = unpinned.mapNotNull { location ->
						val host = location.endpoint.substringBeforeLast(':')
						runCatching { InetAddress.getAllByName(host) }
							.getOrNull()
							?.let { all -> (all.firstOrNull { it is Inet4Address } ?: all.firstOrNull())?.hostAddress }
							?.let { location.id to it }
					}.toMap()
					val store = (ready as TunnelRuntime).store
					val current = store.bundle?.endpointIps ?: emptyMap()
					// Keeps only ids whose address differs from the saved map, which also counts
					// ids not yet saved.
					val fresh = resolved.filter { (id, ip) -> current[id] != ip }
					// Merging with + lets a resolved address replace the saved one for the same
					// id; nothing is saved when the store has no bundle.
					if (resolved.isNotEmpty()) synchronized(store) { store.bundle?.let { old -> store.save(old.copy(endpointIps = old.endpointIps + resolved)) } }
					// Notes only when something changed or a lookup failed: 3 unpinned, 2 resolved
					// and 1 changed gives "resolved 2 of 3 …, 1 changed".
					if (unpinned.isNotEmpty() && (fresh.isNotEmpty() || resolved.size < unpinned.size)) {
						(ready as TunnelRuntime).diagnostics.note(
							"resolved ${resolved.size} of ${unpinned.size} endpoint name(s) the API had no address for" +
								(if (fresh.isNotEmpty()) ", ${fresh.size} changed" else ""),
						)
					}
					return@invokeSuspend Unit
				}
			}
		}
	}

	/**
	 * Each body gets a new instance with the same captured fields; bodies 1 and 4 store the scope
	 * value in incomingLink.
	 */
	override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when(classId) {
		0 -> KoraAppLambda(0, incomingLink as String?, nav, ready, completion as Continuation<Any?>)
		1 -> KoraAppLambda(1, null, nav, ready, completion as Continuation<Any?>).also {
				it.incomingLink = value
			}
		2 -> KoraAppLambda(2, incomingLink, nav, ready, completion as Continuation<Any?>)
		3 -> KoraAppLambda(3, incomingLink as String?, nav, ready, completion as Continuation<Any?>)
		else -> KoraAppLambda(4, null, nav, ready, completion as Continuation<Any?>).also {
				it.incomingLink = value
			}
	} as Continuation<Unit>

	/**
	 * Runs the body at once with a successful Unit result, so getOrThrow in each branch never
	 * throws on this path.
	 */
	override fun invoke(def: CoroutineScope, completion: Continuation<Unit>): Any? = (create(def, completion) as KoraAppLambda).invokeSuspend(Result.success(Unit))
}
