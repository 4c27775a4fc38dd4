/*
 * Checks Decrypt.main end to end against an S3Proxy started once from s3proxy.properties before
 * any test. With no arguments, it must write the decrypted sample JSON to output.txt; with an
 * unknown object key, it must leave no output.txt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs from stubs/ (see pom.xml) against S3Proxy started in-process on the sample object
public class DecryptTest {

	private File output = new File("output.txt");

	@BeforeClass
	public static void startS3() throws Exception {
		org.gaul.s3proxy.Main.main(new String[] {"--properties", "s3proxy.properties"});
	}

	@Test
	public void decryptsTheSurveyObjectToOutputTxt() throws Exception {
		// Deleting first keeps a file from an earlier run from passing the content check.
		output.delete();
		Decrypt.main(new String[0]);
		assertEquals("{\"mood\":4,\"sleep_hours\":7,\"comment\":\"tired but fine\"}", FileUtils.readFileToString(output, StandardCharsets.UTF_8));
	}

	@Test
	public void missingObjectKeyWritesNothing() {
		// Without this delete, a file left by the other test would make assertFalse fail.
		output.delete();
		Decrypt.main(new String[] {"v1/missing.json"});
		assertFalse(output.exists());
	}
}
