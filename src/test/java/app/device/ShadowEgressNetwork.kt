/*
 * Part of the Android host (Robolectric), kept with the tests: on the JVM an android.net.Network can
 * neither resolve names (libcore's getAllByNameOnNet is missing) nor bind a socket (there is no
 * descriptor). This shadow resolves through InetAddress.getAllByName and binds each network's
 * sockets to a loopback source address of its own, 127.0.0.(100 + net id), so that a server on this
 * machine tells the networks apart, as it would egress through different networks.
 */
package app.device

import android.net.Network
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetwork

@Implements(Network::class)
class ShadowEgressNetwork : ShadowNetwork() {
    @Implementation
    protected fun getAllByName(host: String): Array<InetAddress> = InetAddress.getAllByName(host)

    @Implementation
    override fun bindSocket(socket: Socket) {
        socket.bind(InetSocketAddress(sourceAddress(netId), 0))
        super.bindSocket(socket)
    }

    companion object {
        /** The loopback address that the sockets of the network with this id leave from. */
        fun sourceAddress(netId: Int) = "127.0.0.${100 + netId}"
    }
}
