package com.dalronor.smartspaces.backend.transport

import android.util.Base64
import com.dalronor.smartspaces.backend.observables.Base64FlagType
import com.dalronor.smartspaces.backend.observables.EncryptedPayload
import com.dalronor.smartspaces.backend.observables.ObservableRsaEncryption
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import java.util.UUID
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Once the device is registered, every request names it (X-Mobile-Device-Id) and carries an
 * X-Encrypted-Payload: the EncryptedPayload JSON (device id, a fresh request id, the time in epoch
 * seconds) encrypted with the device's private RSA key. The backend opens it with the public key the
 * device registered, so it knows the request comes from that device; request id and time let it
 * refuse replays.
 */
internal class SecureHeadersInterceptor(
    private val observableRsaEncryption: ObservableRsaEncryption,
    private val deviceIdDataSource: DeviceIdDataSource
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val deviceId = deviceIdDataSource.getDeviceId() ?: return chain.proceed(request)
        val payload = EncryptedPayload(
            deviceId,
            UUID.randomUUID().toString(),
            (System.currentTimeMillis() / 1000).toString()
        )
        // Blocks this OkHttp (or execute()) thread while the key pair is loaded or first made.
        val encryptedPayload = runBlocking {
            observableRsaEncryption.encrypt(payload, Base64FlagType(Base64.NO_WRAP))
        }
        return chain.proceed(
            request.newBuilder()
                .header("X-Mobile-Device-Id", deviceId)
                .header("X-Encrypted-Payload", encryptedPayload)
                .build()
        )
    }
}
