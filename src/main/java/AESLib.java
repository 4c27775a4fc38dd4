import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESLib {

	// The passphrase of local text that carries no password of its own
	private static final String PASSWORD = "survey-passphrase";

	public static String decrypt(String data) throws Exception {
		return decrypt(data, PASSWORD);
	}

	public static String decryptJS(String data) throws Exception {
		return decrypt(data, PASSWORD);
	}

	// data is Base64 of "Salted__", an 8-byte salt and the AES-256-CBC ciphertext, as openssl enc and
	// CryptoJS.AES write it; key and IV come from the password and salt by EVP_BytesToKey (MD5, one round).
	public static String decrypt(String data, String password) throws Exception {
		byte[] bytes = Base64.getDecoder().decode(data);
		byte[] salt = Arrays.copyOfRange(bytes, 8, 16);
		byte[] pass = password.getBytes(StandardCharsets.UTF_8);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] keyAndIv = new byte[48];
		byte[] block = new byte[0];
		for (int i = 0; i < keyAndIv.length; i += block.length) {
			md5.update(block);
			md5.update(pass);
			block = md5.digest(salt);
			System.arraycopy(block, 0, keyAndIv, i, block.length);
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 32, "AES"), new IvParameterSpec(keyAndIv, 32, 16));
		return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
	}
}
