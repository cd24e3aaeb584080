package be.ac.garvevex.bsb.parsers.bsbgutproject;

/**
 * A packet of a racket: a grid of sample places. A feces packet has ROW_NUMBER rows and
 * COLUMN_NUMBER columns; a packet marked as saliva packet holds the bigger saliva tubes and
 * has SALIVA_ROW_NUMBER rows and SALIVA_COLUMN_NUMBER columns.
 */
public class Packet {
	public static String[] COLUMN_NAMES = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
	public static int ROW_NUMBER = 10;
	public static int COLUMN_NUMBER = 10;
	public static int SALIVA_ROW_NUMBER = 7;
	public static int SALIVA_COLUMN_NUMBER = 7;

	private boolean _salivaPacket = false;
	/**
	 * Sized for the larger layout (10 × 10), so switching the flag keeps stored samples. Capacity
	 * comes from getPlaces(), not the array size.
	 */
	private String[][] _samples = new String[Math.max(ROW_NUMBER, SALIVA_ROW_NUMBER)][Math.max(COLUMN_NUMBER, SALIVA_COLUMN_NUMBER)];
	private int _occupiedPlaces = 0;

	/**
	 * Changes only the capacity reported by getPlaces(); stored samples stay.
	 */
	public void setSalivaPacket(boolean salivaPacket) {
		this._salivaPacket = salivaPacket;
	}

	public boolean isSalivaPacket() {
		return _salivaPacket;
	}

	/**
	 * Stores the sample at the given zero-based row and column, which marks the place as occupied.
	 */
	public void storeSample(int row, int column, String sample) {
		// Overwriting a filled place replaces the sample without counting the place twice.
		if(_samples[row][column] == null){
			_occupiedPlaces++;
		}
		_samples[row][column] = sample;
	}

	public int getPlaces() {
		if(isSalivaPacket()){
			// A saliva packet has 7 × 7 = 49 places; a feces packet has 10 × 10 = 100.
			return SALIVA_ROW_NUMBER * SALIVA_COLUMN_NUMBER;
		}
		return ROW_NUMBER * COLUMN_NUMBER;
	}

	public int getOccupiedPlaces() {
		return _occupiedPlaces;
	}

	public int getAvailablePlaces() {
		return getPlaces() - getOccupiedPlaces();
	}

	public boolean isFull() {
		// Also counts as full when available places are negative, e.g. more than 49 samples stored
		// before the saliva flag was set.
		return getAvailablePlaces() <= 0;
	}
}
