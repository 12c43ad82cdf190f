/*
 * Supplies an OkHttp Platform for Android that takes its TLS socket behavior from a list of socket
 * adapters. At construction, the candidate adapters are kept only if they report support: the
 * Android 10 adapter when buildIfSupported gives one, then the deferred Play provider, Conscrypt
 * and BouncyCastle adapters. TLS extension setup and selected-protocol lookup both go to the first
 * adapter matching the socket, doing nothing or returning null when none matches. The file-level
 * suppression lets this code reach OkHttp's internal members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tls

import android.annotation.SuppressLint
import android.os.Build
import android.security.NetworkSecurityPolicy

import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

import okhttp3.internal.platform.android.Android10SocketAdapter
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner
import okhttp3.internal.platform.android.AndroidSocketAdapter
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter
import okhttp3.internal.platform.android.ConscryptSocketAdapter
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter
import okhttp3.internal.tls.CertificateChainCleaner

import okhttp3.Protocol
import okhttp3.internal.platform.Platform

class AndroidPlatform : Platform() {

	// socket adapters that are supported on this device
	val providers = listOfNotNull<SocketAdapter>(
		Android10SocketAdapter.buildIfSupported(),
		DeferredSocketAdapter(AndroidSocketAdapter.playProviderFactory),
		DeferredSocketAdapter(ConscryptSocketAdapter.factory),
		DeferredSocketAdapter(BouncyCastleSocketAdapter.factory))
		.filter { it.isSupported() }

	override fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner {
		// Falls back to the base platform when AndroidCertificateChainCleaner.buildIfSupported returns null.
		return AndroidCertificateChainCleaner.buildIfSupported(trustManager) ?: super.buildCertificateChainCleaner(trustManager)
	}

	override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
		// List order sets priority: the first matching adapter wins, so the Android 10 adapter,
		// when present, is tried before the deferred ones.
		providers.firstOrNull { it.matchesSocket(sslSocket) }
			?.configureTlsExtensions(sslSocket, hostname, protocols)
	}

	override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
		return providers.firstOrNull { it.matchesSocket(sslSocket) }?.getSelectedProtocol(sslSocket)
	}

	@SuppressLint("NewApi")
	override fun isCleartextTrafficPermitted(hostname: String): Boolean {
		return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
	}

	companion object {
		/**
		 * Evaluated once when the companion is initialized; it is true only on Android at API
		 * level Q or higher, the only case in which buildIfSupported creates an instance.
		 */
		private val supported = Platform.isAndroid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

		/**
		 *
		 * Returns an instance of this platform if
		 * [isSupportedOnDevice] is `true`, or returns null otherwise.
		 */
		fun buildIfSupported(): Platform? = if (isSupportedOnDevice()) AndroidPlatform() else null

		fun isSupportedOnDevice(): Boolean = supported
	}
}
