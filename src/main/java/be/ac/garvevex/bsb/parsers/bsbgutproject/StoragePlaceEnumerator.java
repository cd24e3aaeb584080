/*
 * Builds a storage table that gives each participant's four samples a place in two Freezer models,
 * and writes one table line per sample through the inherited table generator. createTable sets the
 * file name, title and column names and opens the output, then walks the participants in order.
 * Feces-1 goes to freezer B, feces-2 and feces-3 go to interleaved boxes in freezer C, and saliva
 * goes to its own boxes in C and then in B. The three feces samples share one set of racket,
 * packet, row and column counters, while saliva keeps separate counters because its packets use
 * their own row and column counts. For each participant the samples are first stored in the model,
 * then printed, and only then are the counters advanced, so each printed location is the one just
 * filled.
 */
package be.ac.garvevex.bsb.parsers.bsbgutproject;

import be.ac.garvevex.bsb.cooccurrence.util.GenericTableGenerator;

import java.util.ArrayList;
import java.util.List;

public class StoragePlaceEnumerator extends GenericTableGenerator{
	/**
	 * These names serve both as the table's column headers and as keys into the inherited
	 * _columnVsCurrentValue map, so a header and its key stay in step only while both read the
	 * same constant.
	 */
	public static String ID_COLUMN = "Number";
	public static String BARCODE_COLUMN = "Barcode";
	public static String DATALOGGER_COLUMN = "Datalogger";
	public static String ARRIVALDATE_COLUMN = "Arrival date";
	public static String SAMPLETYPE_COLUMN = "Origin";
	public static String SCAN_COLUMN = "Scan";
	public static String DEEPFREEZER_COLUMN = "Deepfreezer";
	public static String BOX_COLUMN = "Box";
	public static String ROW_COLUMN = "Row";
	public static String COLUMN_COLUMN = "Column";
	
	/**
	 * The order is used by position: index 0 is stored in freezer B, indices 1 and 2 in freezer C,
	 * and index 3 follows the saliva counters.
	 */
	public static String[] SAMPLES = {"feces-1", "feces-2", "feces-3", "saliva"};
	public static Integer PARTICIPANTS = 5000;
	
	/**
	 * Read once in createTable, so setTest has to come before that call to cut the run to 500
	 * participants.
	 */
	private boolean _test;

	public StoragePlaceEnumerator(){
		this._test = false;
	}
	
	/**
	 * All counters are zero-based indices into the label arrays of Freezer, Box, Racket and
	 * Packet, and only the row is printed one-based. counter is the participant number, so all
	 * four lines of one participant share the same Number.
	 */
	private void printCurrentSampleLocation(String sample, int counter, int packageCounter, int racketCounter, int boxCounter, int rowCounter, 
			int columnCounter, String freezer){
		_columnVsCurrentValue.put(ID_COLUMN, counter);
		_columnVsCurrentValue.put(BARCODE_COLUMN, "");
		_columnVsCurrentValue.put(DATALOGGER_COLUMN, "");
		_columnVsCurrentValue.put(ARRIVALDATE_COLUMN, "");
		_columnVsCurrentValue.put(SAMPLETYPE_COLUMN, sample);
		_columnVsCurrentValue.put(SCAN_COLUMN, "");
		_columnVsCurrentValue.put(DEEPFREEZER_COLUMN, freezer);
		// For example, box 2, racket 0 and packet 1 give Freezer.BOXES[2] + "_" + Box.RACKETS[0] +
		// "_" + Racket.PACKETS[1].
		String boxColumnString = Freezer.BOXES[boxCounter] + "_" + Box.RACKETS[racketCounter] + "_" + Racket.PACKETS[packageCounter];
		_columnVsCurrentValue.put(BOX_COLUMN, boxColumnString);
		_columnVsCurrentValue.put(ROW_COLUMN, rowCounter+1);
		_columnVsCurrentValue.put(COLUMN_COLUMN, Packet.COLUMN_NAMES[columnCounter]);
		super.printCurrentLine();
	}
	
	@Override
	public void createTable(String location) {
		boolean fillSaliva = true;
		boolean reportSalivaOnly = false;
		// 5000 participants times 4 sample types gives "Storage table for 20000 samples.", and
		// test mode keeps this text even though it writes only 500 participants.
		String header = "Storage table for " + (PARTICIPANTS * SAMPLES.length) + " samples.";
		super.setFileName(location);
		// A title set before this call is kept, while the header is always overwritten below.
		if(super.getTableTitle().isEmpty()){
			this.setTableTitle(header);
		}
		List<String> columnNames = new ArrayList<String>();
		columnNames.add(ID_COLUMN);
		columnNames.add(BARCODE_COLUMN);
		columnNames.add(DATALOGGER_COLUMN);
		columnNames.add(ARRIVALDATE_COLUMN);
		columnNames.add(SAMPLETYPE_COLUMN);
		columnNames.add(SCAN_COLUMN);
		columnNames.add(DEEPFREEZER_COLUMN);
		columnNames.add(BOX_COLUMN);
		columnNames.add(ROW_COLUMN);
		columnNames.add(COLUMN_COLUMN);
		this.setHeader(header);
		super.setColumnNames(columnNames);
		super.open();
		/**
		 * Create the storage layout. Two freezers.
		 **/
		Freezer freezerB = new Freezer("B");
		int placesB = freezerB.getAvailablePlaces();
		
		Freezer freezerC = new Freezer("C");
		int placesC = freezerC.getAvailablePlaces();
		
		System.out.println("Total number of available places: " + (placesB+placesC));
		System.out.println("Number of places needed: " + (PARTICIPANTS * SAMPLES.length));
		
		boolean useFreezerBForSaliva = false;
		int boxNumberFeces1 = 0;
		int boxCounterFeces2 = 0;
		int boxCounterFeces3 = 0;
		int boxCounterSaliva = 0;
		// Freezer C boxes are split by remainder: feces-2 takes indices 0, 3 and 6, feces-3 takes
		// 1, 4 and 7, and saliva takes 2, 5 and 8.
		Integer[] boxesFeces2 = {0,3,6};
		Integer[] boxesFeces3 = {1,4,7};
		Integer[] boxesSaliva = {2,5,8};
		
		int racketCounter = 0;
		int packetCounter = 0;
		int rowCounter = 0;
		int columnCounter = 0;
		int counter = 0;
		
		int salivaRowCounter = 0;
		int salivaColumnCounter = 0;
		int salivaPacketCounter = 0;
		int salivaRacketCounter = 0;
		// This is the first freezer B box index that saliva uses once its three freezer C boxes
		// are full, and it grows by one each time such a B box fills.
		int boxNumberSalivaB = 3;
		
		int participantNumber = PARTICIPANTS;
		if(this.isTest()){
			participantNumber = 500;
		}
		
		int feces2Box = 0;
		int feces3Box = 0;
		int salivaBox = 0;
		
		for(int participantIndex = 0 ; participantIndex < participantNumber; participantIndex++){				
			counter++;
			// Box indices are looked up again on each pass because the counter updates at the end
			// of the previous pass may have moved to a new box.
			feces2Box = boxesFeces2[boxCounterFeces2];
			feces3Box = boxesFeces3[boxCounterFeces3];
			if(!useFreezerBForSaliva){
				salivaBox = boxesSaliva[boxCounterSaliva];
			} else {
				salivaBox = boxNumberSalivaB;
			}
			
			//store the sample
			freezerB.getBox(boxNumberFeces1).getRacket(racketCounter).getPacket(packetCounter).storeSample(rowCounter, columnCounter, SAMPLES[0]);
			freezerC.getBox(feces2Box).getRacket(racketCounter).getPacket(packetCounter).storeSample(rowCounter, columnCounter, SAMPLES[1]);
			freezerC.getBox(feces3Box).getRacket(racketCounter).getPacket(packetCounter).storeSample(rowCounter, columnCounter, SAMPLES[2]);
			if(fillSaliva){
				if(!useFreezerBForSaliva){
					// The saliva flag is set on every pass, and always before storeSample, so the
					// packet carries it before any saliva position is written.
					freezerC.getBox(salivaBox).getRacket(salivaRacketCounter).getPacket(salivaPacketCounter).setSalivaPacket(true);
					freezerC.getBox(salivaBox).getRacket(salivaRacketCounter).getPacket(salivaPacketCounter).storeSample(salivaRowCounter, salivaColumnCounter, SAMPLES[3]);
				} else {
					freezerB.getBox(salivaBox).getRacket(salivaRacketCounter).getPacket(salivaPacketCounter).setSalivaPacket(true);
					freezerB.getBox(salivaBox).getRacket(salivaRacketCounter).getPacket(salivaPacketCounter).storeSample(salivaRowCounter, salivaColumnCounter, SAMPLES[3]);
				}				
			}
			
			//write it to the file
			this.printCurrentSampleLocation(SAMPLES[0], counter, packetCounter, 
					racketCounter, boxNumberFeces1, rowCounter, columnCounter,freezerB.getName());
			this.printCurrentSampleLocation(SAMPLES[1], counter, packetCounter, 
					racketCounter, feces2Box, rowCounter, columnCounter,freezerC.getName());
			this.printCurrentSampleLocation(SAMPLES[2], counter, packetCounter, 
					racketCounter, feces3Box, rowCounter, columnCounter,freezerC.getName());
			// useFreezerBForSaliva still holds the value used for storing, because the switch to
			// freezer B happens only in the updates below.
			if(useFreezerBForSaliva){
				this.printCurrentSampleLocation(SAMPLES[3], counter, salivaPacketCounter, salivaRacketCounter,
						salivaBox,salivaRowCounter, salivaColumnCounter, freezerB.getName());
			} else {
				this.printCurrentSampleLocation(SAMPLES[3], counter, salivaPacketCounter, salivaRacketCounter,
						salivaBox,salivaRowCounter, salivaColumnCounter, freezerC.getName());
			}
			
			
			//update everything saliva:
			if(fillSaliva){
				//1. columns
				salivaColumnCounter++;
				// The saliva position runs column first, then row, then packet, then racket, then
				// box. For example, with 3 columns and 2 rows per saliva packet, the seventh
				// saliva sample goes to packet 1, row 0, column 0.
				if(salivaColumnCounter == Packet.SALIVA_COLUMN_NUMBER){
					salivaColumnCounter = 0;
					salivaRowCounter++;
				} 
				
				//2. rows
				if(salivaRowCounter == Packet.SALIVA_ROW_NUMBER){
					salivaRowCounter = 0;
					salivaColumnCounter = 0;						
					salivaPacketCounter++;
				} 			
				
				//3. packets
				if(salivaPacketCounter == Racket.PACKETS.length){
					if(useFreezerBForSaliva){
						System.out.println("Saliva racket " + salivaRacketCounter + " is full? "
								+ freezerB.getBox(salivaBox).getRacket(salivaRacketCounter).isFull());
					} else {
						System.out.println("Saliva racket " + salivaRacketCounter + " is full? "
								+ freezerC.getBox(salivaBox).getRacket(salivaRacketCounter).isFull());
					}
					salivaRowCounter = 0;
					salivaColumnCounter = 0;						
					salivaPacketCounter = 0;
					salivaRacketCounter++;
				}
				
				//4. rackets
				if(salivaRacketCounter == Box.RACKETS.length){
							if(useFreezerBForSaliva){
						System.out.println("Saliva box " + salivaBox + " in freezer B is full? "
								+ freezerB.getBox(salivaBox).isFull());
					} else {
						System.out.println("Saliva box " + salivaBox + " in freezer C is full? "
								+ freezerC.getBox(salivaBox).isFull());
					}
					salivaRowCounter = 0;
					salivaColumnCounter = 0;						
					salivaPacketCounter = 0;
					salivaRacketCounter = 0;
					// In freezer C the index into boxesSaliva advances, but in freezer B the box
					// number itself advances.
					if(!useFreezerBForSaliva){
						boxCounterSaliva++;
					} else {
						boxNumberSalivaB++;
						System.out.println("Using next saliva box number " + boxNumberSalivaB + " in freezer B.");
					}
					
				}
				
				//5. boxes
				if(boxCounterSaliva == boxesSaliva.length){
					if(!useFreezerBForSaliva){
						System.out.println("Saliva boxes in freezer C now full. Continuing from box " + boxNumberSalivaB + " in freezer B.");
						// From here on boxCounterSaliva stays at the value set here, and only
						// boxNumberSalivaB moves on to later B boxes.
						useFreezerBForSaliva = true;
						boxCounterSaliva = boxNumberSalivaB;
					}
				}
			}
			
			//update everything feces:
			//1. columns
			columnCounter++;
			// Feces positions wrap the same way, but with Packet.COLUMN_NUMBER and
			// Packet.ROW_NUMBER, and one position is shared by all three feces samples.
			if(columnCounter == Packet.COLUMN_NUMBER){
				columnCounter = 0;
				rowCounter++;
			}
			
			//2. rows
			if(rowCounter == Packet.ROW_NUMBER){
				// Only the feces-1 packet in freezer B is reported, because the two freezer C
				// packets sit at the same racket, packet, row and column.
				if(!reportSalivaOnly){
					System.out.println("Packet " + packetCounter + " is full? " + 
							freezerB.getBox(boxNumberFeces1).getRacket(racketCounter).getPacket(packetCounter).isFull());
				}
				rowCounter = 0;
				columnCounter = 0;
				packetCounter++;
			}
			
			//3. packages
			if(packetCounter == Racket.PACKETS.length){
				if(!reportSalivaOnly){
					System.out.println("Freezer B, box " + boxNumberFeces1 + ", racket " + racketCounter + " is full? " + 
							freezerB.getBox(boxNumberFeces1).getRacket(racketCounter).getPacket(packetCounter-1).isFull() + ".");
					System.out.println("Freezer C, box " + feces2Box + ", racket " + racketCounter + " is full? " + 
							freezerC.getBox(feces2Box).getRacket(racketCounter).getPacket(packetCounter-1).isFull() + ".");
					System.out.println("Freezer C, box " + feces3Box + ", racket " + racketCounter + " is full? " + 
							freezerC.getBox(feces3Box).getRacket(racketCounter).getPacket(packetCounter-1).isFull() + ".");
				}
				rowCounter = 0;
				columnCounter = 0;
				packetCounter = 0;
				racketCounter++;
				
			} 
			
			//4. rackets
			if(racketCounter == Box.RACKETS.length){
				if(!reportSalivaOnly){
					System.out.println("Box " + (boxNumberFeces1+1) + " is now full in freezer B.");
					System.out.println("Box " + feces2Box + " is now full in freezer C.");
				}
				rowCounter = 0;
				columnCounter = 0;
				packetCounter = 0;
				racketCounter = 0;
				boxNumberFeces1++;
				// feces-2 and feces-3 advance through their box arrays together with the feces-1
				// box. Each array holds three entries; once the third boxes are full, no next box
				// is named and the checks below end the run.
				boxCounterFeces2++;
				boxCounterFeces3++;
				// The message is printed only while the box arrays still have an entry at the new
				// index.
				if(boxCounterFeces2 < boxesFeces2.length)
					System.out.println("Continuing with box " + (boxNumberFeces1) + " for feces-1 in freezer B,"
							+ " box " + (boxesFeces2[boxCounterFeces2])+  " for feces-2 in freezer C"
							+ " and box " + (boxesFeces3[boxCounterFeces3])+  " for feces-3 in freezer C.");
				// System.exit ends the whole JVM at this point in the loop, so the summary lines
				// after the loop are not printed.
				if(boxCounterSaliva == Freezer.BOXES.length){
					System.err.println("Cannot continue to fill the freezers! Not enough boxes left!");
					System.exit(0);
				}
				if(freezerB.isFull()){
					System.err.println("Freezer B is full!");
					System.exit(0);
				}
				if(freezerC.isFull()){
					System.err.println("Freezer C is full!");
					System.exit(0);
				}
				
			} 		
			
		}
		
		// These totals come from the freezer models after the loop, so they show the places filled
		// by this run.
		System.out.println("Places available in B: " + freezerB.getAvailablePlaces());
		System.out.println("Places occupied in B: " + freezerB.getOccupiedPlaces());
		System.out.println("Places available in C: " + freezerC.getAvailablePlaces());
		System.out.println("Places occupied in C: " + freezerC.getOccupiedPlaces());
		
		System.out.println("Total number of occupied places: " + (freezerC.getOccupiedPlaces()+freezerB.getOccupiedPlaces()));
		System.out.println("Total number of available places: " + (freezerC.getAvailablePlaces()+freezerB.getAvailablePlaces()));

	}
	
	

	public boolean isTest() {
		return _test;
	}

	public void setTest(boolean _test) {
		this._test = _test;
	}

	/**
	 * A full run with 5000 participants in text format, writing to the named file relative to the
	 * working directory.
	 */
	public static void main(String[] args){
		StoragePlaceEnumerator enumerator = new StoragePlaceEnumerator();
		enumerator.setTest(false);
		enumerator.setFormat("text");
		enumerator.createTable("flemishgutproject-sample-storage-table.txt");
	}
	
}
