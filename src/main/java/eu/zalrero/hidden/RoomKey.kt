/*
 * Derives a chat room's id and AES-256-GCM key from one 32-byte secret and encrypts or decrypts
 * message text with them. A room comes either from fresh random bytes (generate) or from a code
 * found in text (fromCode). Both paths end in the private constructor, so the same secret always
 * yields the same code, room-id and key.
 */
package eu.zalrero.hidden

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * E2E-шифрування кімнати.
 *
 * Один кімнатний код = 32-байтовий випадковий секрет, який кодується
 * у Base64URL **без паддінгу** (рівно 43 символи). Код несе
 * лише секрет; room-id і ключ виводяться з нього через SHA-256 із різними
 * доменними префіксами:
 *
 *   room_id = SHA256("hidden2.0/room" ‖ secret)[0:16]   (hex, 16 байт)
 *   key     = SHA256("hidden2.0/key"  ‖ secret)         (32 байти)
 *
 * Шифр — AES-256-GCM, поле data = base64( nonce(12) ‖ ciphertext+tag )
 * стандартним base64 з паддінгом.
 */
class RoomKey private constructor(private val secret: ByteArray) {

    /** Кімнатний код у Base64URL без паддінгу (43 символи). */
    val code: String = Base64.encodeToString(secret, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    /** room-id (32 hex), виведений з секрету; ідентифікує кімнату. */
    val roomId: String

    /** AES-256 ключ (32 байти), виведений з секрету. */
    private val keyBytes: ByteArray = sha256("hidden2.0/key".toByteArray() + secret)
    private val key = SecretKeySpec(keyBytes, "AES")

    /** AAD для GCM — room-id у UTF-8. */
    private val aad: ByteArray

    init {
        // The first 16 bytes of the 32-byte digest become 32 lowercase hex characters; a byte
        // 0x0a, for example, becomes "0a".
        roomId = sha256("hidden2.0/room".toByteArray() + secret)
            .copyOf(16)
            .toHex()
        // The room-id is bound as GCM associated data, so a blob moved to a room with a different
        // id fails the tag check in decrypt.
        aad = roomId.toByteArray()
    }

    /** Шифрує plaintext → base64(nonce ‖ ct ‖ tag) для поля "data". */
    fun encrypt(plain: String): String {
        // Each call draws a fresh random 12-byte nonce, so the same text encrypted twice gives
        // different blobs under the same key.
        val nonce = ByteArray(12).also { rng.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, nonce))
        cipher.updateAAD(aad)
        val ct = cipher.doFinal(plain.toByteArray(Charsets.UTF_8)) // ciphertext + 16-байт tag
        // For example, a two-byte text gives 2 + 16 tag bytes, plus the 12 nonce bytes, for 30
        // bytes and 40 base64 characters.
        return Base64.encodeToString(nonce + ct, Base64.NO_WRAP) // стандартний, з паддінгом
    }

    /** Розшифровує base64(nonce ‖ ct ‖ tag) → plaintext, або null (не наш ключ/підроблено/пошкоджено). */
    fun decrypt(data: String): String? = try {
        val blob = Base64.decode(data, Base64.NO_WRAP)
        // 28 is the 12-byte nonce plus the 16-byte tag, which is the size an empty message
        // produces; anything shorter cannot be valid.
        if (blob.size < 28) null else {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // The nonce is read from the first 12 bytes of the blob, matching the layout that
            // encrypt writes.
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, blob, 0, 12))
            cipher.updateAAD(aad)
            val pt = cipher.doFinal(blob, 12, blob.size - 12)
            String(pt, Charsets.UTF_8)
        }
    } catch (e: Exception) {
        // Bad base64, a wrong key, altered bytes and a failed tag all end here as null instead of
        // an exception.
        null
    }

    fun wipe() {
        secret.fill(0)
        keyBytes.fill(0)
    }

    companion object {
        /**
         * One shared generator supplies both new secrets and per-message nonces.
         */
        private val rng = SecureRandom()

        /** Нова кімната: 32 випадкові байти + всі похідні. */
        fun generate(): RoomKey {
            val s = ByteArray(32).also { rng.nextBytes(it) }
            return RoomKey(s)
        }

        /**
         * З кімнатного коду: знаходить 43-символьний токен Base64URL,
         * декодує його і, якщо вийшло рівно 32 байти, будує кімнату.
         * Той самий код → той самий room-id та ключ.
         */
        fun fromCode(input: String): RoomKey? {
            val regex = Regex("[A-Za-z0-9_-]{43}")
            // A longer run of code characters is split into consecutive 43-character matches from
            // its start. Each match is tried in turn, and the first that decodes to 32 bytes wins;
            // 43 characters carry 258 bits, enough for 32 whole bytes.
            for (m in regex.findAll(input).map { it.value }.toList()) {
                val b = try {
                    Base64.decode(m, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
                } catch (e: IllegalArgumentException) {
                    null
                }
                if (b != null && b.size == 32) return RoomKey(b)
            }
            return null
        }

        private fun sha256(b: ByteArray): ByteArray =
            MessageDigest.getInstance("SHA-256").digest(b)

        private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
    }
}
