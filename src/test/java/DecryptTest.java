import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

// Runs from stubs/ (see pom.xml) against S3Proxy started in-process on the sample object
public class DecryptTest {

	@Test
	public void decryptsTheSurveyObjectToOutputTxt() throws Exception {
		org.gaul.s3proxy.Main.main(new String[] {"--properties", "s3proxy.properties"});
		File output = new File("output.txt");
		output.delete();
		Decrypt.main(new String[0]);
		assertEquals("{\"mood\":4,\"sleep_hours\":7,\"comment\":\"tired but fine\"}", FileUtils.readFileToString(output, StandardCharsets.UTF_8));
	}
}
