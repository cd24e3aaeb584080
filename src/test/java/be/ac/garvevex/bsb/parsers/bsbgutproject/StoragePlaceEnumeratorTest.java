/*
 * Tests that StoragePlaceEnumerator writes a tab-separated table giving every participant's
 * samples distinct freezer, box, row and column places. It also checks that Packet and Racket
 * count their grid capacities, and that a run with more participants than the feces boxes hold
 * stops with a freezer message. The last check runs in a child JVM and reads that JVM's exit code
 * and error output.
 */
package be.ac.garvevex.bsb.parsers.bsbgutproject;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoragePlaceEnumeratorTest {

	/**
	 * Each test gets a fresh directory that is deleted afterwards, so the output table paths never
	 * collide between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The main's run: 5000 participants, four samples each, every place used once. */
	@Test
	public void enumeratesEveryParticipantOnDistinctPlaces() throws Exception {
		File table = new File(tmp.getRoot(), "storage.txt");
		StoragePlaceEnumerator enumerator = new StoragePlaceEnumerator();
		enumerator.setFormat("text");
		enumerator.createTable(table.getPath());

		List<String> lines = Files.readAllLines(table.toPath());
		// Index 2 is the header, so two lines come before it and the data rows start at index 3.
		assertEquals("Number\tBarcode\tDatalogger\tArrival date\tOrigin\tScan\tDeepfreezer\tBox\tRow\tColumn", lines.get(2));
		assertEquals("1\t\t\t\tfeces-1\t\tB\t1_R1_P1\t1\tA", lines.get(3));
		// Three leading lines plus one row per sample: 3 + 5000 * 4 = 20003 lines.
		assertEquals(3 + 5000 * 4, lines.size());
		Set<String> places = new HashSet<String>();
		for(String line : lines.subList(3, lines.size())){
			// The limit -1 keeps trailing empty fields, so indices 6 to 9 exist even when the
			// barcode, date and scan columns are empty.
			String[] fields = line.split("\t", -1);
			// Fields 6 to 9 are freezer, box, row and column; Set.add returns false on a repeated
			// key, which fails with the offending line.
			assertTrue("place used twice: " + line, places.add(fields[6] + "/" + fields[7] + "/" + fields[8] + "/" + fields[9]));
		}
		// the saliva boxes of freezer C run out, the last saliva samples are in freezer B
		assertTrue(lines.get(lines.size() - 1).matches("5000\t\t\t\tsaliva\t\tB\t6_.*"));
	}

	@Test
	public void salivaPacketHasItsOwnGrid() {
		Packet packet = new Packet();
		packet.setSalivaPacket(true);
		for(int row = 0; row < Packet.SALIVA_ROW_NUMBER; row++){
			for(int col = 0; col < Packet.SALIVA_COLUMN_NUMBER; col++){
				assertFalse(packet.isFull());
				packet.storeSample(row, col, "saliva");
			}
		}
		assertTrue(packet.isFull());
		Racket racket = new Racket();
		racket.getPacket(0).storeSample(0, 0, "feces-1");
		// The one stored sample leaves all packets times the regular ROW_NUMBER by COLUMN_NUMBER
		// grid minus one, so a racket counts the feces grid and not the saliva grid.
		assertEquals(Racket.PACKETS.length * Packet.ROW_NUMBER * Packet.COLUMN_NUMBER - 1, racket.getAvailablePlaces());
		assertFalse(racket.isFull());
	}

	/** More participants than the feces boxes hold: the run ends at the freezer check, in its own JVM (System.exit). */
	@Test
	public void fullFecesBoxesEndTheRunAtTheFreezerCheck() throws Exception {
		// The child uses the same java binary and classpath so it can load
		// SixThousandParticipants; its standard output is discarded so it cannot block on a full
		// pipe.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				SixThousandParticipants.class.getName(), new File(tmp.getRoot(), "storage.txt").getPath())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Standard error is read to its end before waitFor, so a child that writes more than the
		// pipe buffer holds cannot stall the test.
		String errors = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(errors, 0, process.waitFor());
		assertTrue(errors, errors.contains("Freezer C is full!"));
	}

	public static class SixThousandParticipants {
		public static void main(String[] args) {
			// The static PARTICIPANTS is set before the enumerator is built, and only inside this
			// separate JVM, so the other tests keep the default count.
			StoragePlaceEnumerator.PARTICIPANTS = 6000;
			StoragePlaceEnumerator enumerator = new StoragePlaceEnumerator();
			enumerator.setFormat("text");
			enumerator.createTable(args[0]);
		}
	}
}
