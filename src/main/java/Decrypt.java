/*
 * Downloads one JSON object from an S3 bucket and decrypts it in two stages. The RSA private key
 * from a local file unwraps the Base64 "pw" field, and the recovered password then decrypts the
 * "data" field through AESLib. main must call readRSAKeys before setAmazonS3Client and getObject,
 * because getObject uses both the key and the client stored in fields. The plaintext is printed
 * and written to output.txt.
 */
import com.amazonaws.auth.profile.ProfileCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.EncryptionMaterials;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Decrypt {

	private AmazonS3Client s3;
	private String filename = "v1/201703/20170327/survey/daily_survey_20170327-130523_123456789012345.json";
	private EncryptionMaterials encryptionMaterials;
	private PrivateKey pk;

	public static void main(String[] args)  {
		Decrypt decrypt = new Decrypt();
		if (args.length > 0) {
			decrypt.filename = args[0];
		}
		decrypt.readRSAKeys();
		// readRSAKeys signals failure only by leaving pk null, so this check keeps main from
		// opening an S3 connection when no key was loaded.
		if (decrypt.pk == null) {
			return;
		}
		decrypt.setAmazonS3Client();
		decrypt.getObject();
	}

	/**
	 * Reads a local file as text using the platform default charset and prints what
	 * AESLib.decryptJS returns; any exception is only printed.
	 */
	private static void decrypt_test_js() {
		try
		{
			byte[] encryptedBytes = IOUtils.toByteArray(new FileInputStream("./src/daily_survey_20170327-130523.txt"));
			System.out.println("AES256-decryptedFile 2"+AESLib.decryptJS(new String(encryptedBytes)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as decrypt_test_js, but it uses the one-argument AESLib.decrypt with no password.
	 */
	private static void decrypt_test() {
		try
		{
			byte[] encryptedBytes = IOUtils.toByteArray(new FileInputStream("./src/sensor_20170321-2048PM.txt"));
			System.out.println("AES256-decryptedFile 2"+AESLib.decrypt(new String(encryptedBytes)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void readRSAKeys() {
		try (FileInputStream in = new FileInputStream("./private.key")) {
			
			// The file must hold raw PKCS#8 DER bytes; on any failure pk stays null and only a
			// message is printed, so main stops before the download.
			byte[] bytes = IOUtils.toByteArray(in);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(bytes);
			pk = kf.generatePrivate(ks);

		} catch (Exception ex) {
			System.out.println("RSA: Error "+ex.toString());

		}
	}

	public void setAmazonS3Client() {
		// Credentials come from the default local AWS profile, and the region is fixed before any
		// endpoint override.
		s3 = new AmazonS3Client(new ProfileCredentialsProvider());
		s3.setRegion(Region.getRegion(Regions.US_EAST_1));
		// Where AWS_ENDPOINT_URL is set, the client talks to that S3 server instead
		String endpoint = System.getenv("AWS_ENDPOINT_URL");
		if (endpoint != null) {
			s3.setEndpoint(endpoint);
		}
	}

	public void getObject() {
		ObjectMetadata objectMetadata = new ObjectMetadata();
		objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
		try {
			// A missing object or bad credentials throw here; the catch below prints the trace,
			// and output.txt is not written.
			S3Object downloadedObject = s3.getObject("sara-umich", filename);
			byte[] downloadedBytes = IOUtils.toByteArray(downloadedObject.getObjectContent());
			String downloadedString = new String(downloadedBytes);
			
			JSONParser parser = new JSONParser();
			
			JSONObject encryptedObject = (JSONObject) parser.parse(downloadedString);

			// An absent field yields null, so the Base64 decode below fails and lands in the same
			// catch.
			String data = (String) encryptedObject.get("data");
			String pw = (String) encryptedObject.get("pw");

			// The AES password is itself RSA-encrypted; recover it with the private key
			byte[] encryptedPassword =Base64.getDecoder().decode(pw);
			// PKCS#1 v1.5 padding has to match the padding used when pw was encrypted, or doFinal
			// throws.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, pk);
			byte[] decryptedBytes = cipher.doFinal(encryptedPassword);
			String password_recovered=new String(decryptedBytes);

			String decrypted_downloaded_data = AESLib.decrypt(data,password_recovered);

			System.out.println("RSA: Post sending: "+decrypted_downloaded_data);
			// Any existing output.txt is overwritten.
			FileUtils.writeStringToFile(new File("./output.txt"), decrypted_downloaded_data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
