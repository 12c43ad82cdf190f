package tls

import android.annotation.SuppressLint
import android.os.Build
import android.security.NetworkSecurityPolicy

import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

import kc.g_2
import kc.i_2
import kc.j_2
import kc.k_2

import mc.c_2

import okhttp3.Protocol
import okhttp3.internal.platform.Platform

class AndroidPlatform : Platform() {

	// socket adapters that are supported on this device
	val providers = listOfNotNull<k_2>(
		kc.a_2.a.a(),
		j_2(kc.f_2.g.d()),
		j_2(i_2.b.a()),
		j_2(g_2.b.a()))
		.filter { it.c() }

	override fun c(trustManager: X509TrustManager): c_2 {
		// Falls back to the base platform when kc.b_2.d.a returns null.
		return kc.b_2.d.a(trustManager) ?: super.c(trustManager)
	}

	override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
		// Only the first adapter accepting the socket configures it; when none does, nothing is
		// configured.
		providers.firstOrNull { it.a(sslSocket) }
			?.d(sslSocket, hostname, protocols)
	}

	override fun g(sslSocket: SSLSocket): String? {
		// Null when no adapter accepts the socket.
		return providers.firstOrNull { it.a(sslSocket) }?.b(sslSocket)
	}

	/**
	 * The per-host cleartext check exists from API 24; lint's API warning is suppressed.
	 */
	@SuppressLint("NewApi")
	override fun i(hostname: String): Boolean {
		return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
	}

	companion object {
		/**
		 * Computed once when the companion loads; also requires API level 29 (Q) or later.
		 */
		private val supported = Platform.c.h() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

		/**
		 *
		 * Returns an instance of this platform if
		 * [isSupportedOnDevice] is `true`, or returns null otherwise.
		 */
		fun buildIfSupported(): Platform? = if (isSupportedOnDevice()) AndroidPlatform() else null

		fun isSupportedOnDevice(): Boolean = supported
	}
}
