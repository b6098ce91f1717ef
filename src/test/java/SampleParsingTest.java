import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JProgressBar;

import org.junit.Test;

// Rules of the parsers that read the sample mission in data/a11/
public class SampleParsingTest {
	static final String A11 = new File("data/a11").getAbsolutePath().replace('\\', '/') + "/";

	@Test
	public void scannedTranscriptRepairsOcrMetsAndSkipsNoise() throws Exception {
		ScannedTranscript cm = new ScannedTranscript(A11 + "transcript/cm/", "cmscanned.txt", 0.35, new Met(0), 0);
		// minute "O3" is read as 03, at a lower confidence
		ScannedUtterance damaged = cm.getUtterance(4);
		assertEquals("O3", damaged.ocrMinute());
		assertEquals("000:03:05", damaged.met().printable());
		assertEquals(0.9, damaged.confidence, 1e-9);
		for (int i = 1; i < 13; i++)
			assertTrue(cm.getUtterance(i).met().diff(cm.getUtterance(i - 1).met()) > 0);
		// the "Tape 1" block and the page number are not words of the page's last utterance
		assertEquals("MOVING THE ANTENNA NOW. SIGNAL STRENGTH IS COMING UP.", cm.getUtterance(6).words());
		assertEquals(1, cm.getUtterance(7).pageNumber());
		assertEquals(7, cm.getUtteranceIndex(new Met("000:05:00")));
		assertEquals(6, cm.getUtteranceIndex(new Met("000:04:54")));
		// a transcript without its page list is absent, and the program goes on
		assertFalse(new ScannedTranscript(A11 + "transcript/tec/", "tecscanned.txt", 0.35, new Met(0), 0).exists());
		// Apollo 17's layout: unread METs are spread over the utterances up to the next marker, and those
		// after the last marker that moves forward (000:15:00) take its MET
		ScannedTranscript a17 = transcript("a17", 1, 60, 70, 80, -1, -1, -1, 110, 120, 900, -1, 130);
		// the page list and each page are closed once read
		assertFalse(ReplayTest.open("pages.txt") || ReplayTest.open("p.ptxt"));
		assertEquals("000:01:41", a17.getUtterance(5).met().printable());
		assertEquals("000:15:00", a17.getUtterance(9).met().printable());
		// a page list may be as long as the transcript can hold
		assertEquals(2499, transcript("pages", 2500, 20).getUtterance(2499).pageNumber());
		assertFalse(ReplayTest.open("pages.txt") || ReplayTest.open("p.ptxt"));
	}

	// Reads a transcript at scale 1 whose one page is listed the given number of times; its utterances
	// carry these seconds as MET markers (-1: none read)
	static ScannedTranscript transcript(String folder, int pages, int... seconds) throws IOException {
		String root = new File("target/" + folder).getAbsolutePath() + "/", page = "";
		for (int s : seconds)
			page += "11 150 300 1900 440\n" + (s < 0 ? "" : String.format("31 150 300 200 350 00\n32 150 300 200 350 00\n"
					+ "33 150 300 200 350 %02d\n34 150 300 200 350 %02d\n", s / 60, s % 60)) + "35 150 300 200 350 CC\n30 150 300 200 350 GO\n";
		new File(root + "serialized").mkdirs();
		new File(root + "ocr").mkdirs();
		Files.write(Paths.get(root + "ocr/p.ptxt"), page.getBytes());
		Files.write(Paths.get(root + "pages.txt"), "p\n".repeat(pages).getBytes());
		return new ScannedTranscript(root, "pages.txt", 1, new Met(0), 0);
	}

	// The bar shows the age of the photo shown, so it tells the MET the list gave that photo
	private int age(Photos photos, String met) {
		JProgressBar bar = new JProgressBar(0, 120);
		photos.setPhoto(new Met(met), new ImagePanel(), bar);
		return bar.getValue();
	}

	@Test
	public void photosGiveUntimedPhotosTimesAroundTheMarker() {
		Photos cdr = new Photos(A11, "cdrphotos.txt");
		assertEquals(10, age(cdr, "000:05:00")); // cdr2, between 000:04:20 and 000:05:20: 000:04:50
		assertEquals(7, age(cdr, "000:05:37")); // cdr4, before the marker: 10 s after cdr3, 000:05:30
		assertEquals(8, age(cdr, "000:06:48")); // cdr5, after the marker: 20 s before cdr7, 000:06:40
		assertEquals(9, age(cdr, "000:06:59")); // cdr6: 000:06:50
		Photos lmp = new Photos(A11, "lmpphotos.txt");
		assertEquals(7, age(lmp, "000:04:42")); // lmp1, untimed at the start: 10 s before lmp2, 000:04:35
		assertEquals(6, age(lmp, "000:05:01")); // lmp3, untimed after the marker at the end: 000:04:55
	}

	@Test
	public void flightPlanClickMapsEachHalfOfThePage() {
		ImagePanel p = new ImagePanel();
		FlightPlan cm = new FlightPlan(A11, "cmfp.txt");
		cm.setPage(new Met("000:05:00"), p, p); // page 000:04:00 to 000:08:00
		assertEquals("000:05:00", cm.clickMet(100, 460).printable());
		assertEquals("000:07:00", cm.clickMet(450, 460).printable());
		assertEquals("000:06:00", cm.clickMet(450, 10).printable());
		cm.setPage(new Met("000:09:00"), p, p); // the last page spans an hour, its right half starts 30 min on
		assertEquals("000:38:00", cm.clickMet(450, 80).printable());
		FlightPlan lm = new FlightPlan(A11, "lmfp.txt");
		lm.setPage(new Met("000:01:00"), p, p); // one timeline holds the whole page
		assertEquals("000:01:30", lm.clickMet(450, 460).printable());
	}
}
