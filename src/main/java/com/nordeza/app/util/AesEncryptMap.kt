/*
 * Encrypts request parameters as a hybrid scheme: the map, with a token added, is serialised to
 * JSON and encrypted with AES, and the AES key is encrypted with an RSA public key. Both cipher
 * outputs go through Base64Util.encode and come back as a two-entry map under "data" and "key".
 * encryptMap and encryptMapAny run the same steps and differ only in the value type they accept.
 */
package com.nordeza.app.util

import com.blankj.utilcode.util.EncryptUtils
import com.google.gson.Gson

object AesEncryptMap {

    /**
     * PEM text used when no "PUBLIC_KEY" value is stored; its header, footer and line breaks are
     * stripped before decoding.
     */
    private var defaultPublicKey = "-----BEGIN PUBLIC KEY-----\n" +
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC67sEOCdpVX1Tsn/pSEPH1QLoK\n" +
            "bMrv7+lTktZDSK+OG0qQbCPoGNj21t3Kt55VuvI9wFlUeDXMASVaIQ5lcd7Ocvhk\n" +
            "h8nookTPHj3haK1iFZ3Elq2dvEu4OmMQEKGdaCx66jt1VkawaqYhbJEDcfTDCLvL\n" +
            "u1LGjN4jRMqEUjdhNwIDAQAB\n" +
            "-----END PUBLIC KEY-----\n"

    fun encryptMap(oldMap: Map<String, String>?): Map<String, String> {
        // A non-null argument is the same object that gets the token, so the caller's map is
        // changed, not a copy.
        val map = (oldMap ?: mutableMapOf()) as MutableMap<String, String>
        val token = SPUtils.getInstance().getValue("TOKEN", "").toString()
        // A caller-supplied "token" entry wins over the stored one; when none is stored, the
        // stored default is an empty string, which is still added.
        if (!map.containsKey("token")) {
            map["token"] = token
        }
        if (map.isEmpty())
            return map

        // The key order of the map decides the JSON text, and with it the encrypted bytes.
        val json = Gson().toJson(map)
        val strAes: ByteArray = EncryptUtils.encryptAES2Base64(
            json.toByteArray(),
            "YOUR_AES_KEY_16B".toByteArray(),
            "AES/ECB/PKCS5Padding",
            "".toByteArray()
        )
        //用RSA公钥加密AES密钥
        var publicKey: String =
            SPUtils.getInstance().getValue("PUBLIC_KEY", defaultPublicKey).toString()
                .replace("\n", "")
                .replace("\r", "").replace("\t", "")
                .replace("\\n", "").replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")

        // The same AES key bytes used above are RSA-encrypted with a 1024-bit key and PKCS#1
        // padding, so the receiver can recover the key and then decrypt "data".
        var strRsa: ByteArray = EncryptUtils.encryptRSA2Base64(
            "YOUR_AES_KEY_16B".toByteArray(),
            Base64Util.decode(publicKey),
            1024,
            "RSA/ECB/PKCS1Padding"
        )

        val rsaData = Base64Util.encode(strAes)
        val rsaKey = Base64Util.encode(strRsa)
        return mutableMapOf("data" to rsaData, "key" to rsaKey)
    }

    /**
     * Same steps as encryptMap, but values may be of any type or null, and Gson serialises them
     * into the JSON.
     */
    fun encryptMapAny(oldMap: Map<String, Any?>?): Map<String, String> {
        val map = (oldMap ?: mutableMapOf()) as MutableMap<String, Any?>
        val token = SPUtils.getInstance().getValue("TOKEN", "").toString()
        if (!map.containsKey("token")) {
            map["token"] = token
        }

        val json = Gson().toJson(map)
        val strAes: ByteArray = EncryptUtils.encryptAES2Base64(
            json.toByteArray(),
            "YOUR_AES_KEY_16B".toByteArray(),
            "AES/ECB/PKCS5Padding",
            "".toByteArray()
        )
        //用RSA公钥加密AES密钥
        var publicKey: String =
            SPUtils.getInstance().getValue("PUBLIC_KEY", defaultPublicKey).toString()
                .replace("\n", "")
                .replace("\r", "").replace("\t", "")
                .replace("\\n", "").replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")

        var strRsa: ByteArray = EncryptUtils.encryptRSA2Base64(
            "YOUR_AES_KEY_16B".toByteArray(),
            Base64Util.decode(publicKey),
            1024,
            "RSA/ECB/PKCS1Padding"
        )

        val rsaData = Base64Util.encode(strAes)
        val rsaKey = Base64Util.encode(strRsa)
        return mutableMapOf("data" to rsaData, "key" to rsaKey)
    }
}
