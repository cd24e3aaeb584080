/*
 * Models a freezer box as a fixed array of rackets, one per RACKETS name, and rolls up their place
 * counts by summing each racket's numbers.
 */
package be.ac.garvevex.bsb.parsers.bsbgutproject;

/**
 * A box of a freezer, holding one racket per name in RACKETS.
 */
public class Box {
	public static String[] RACKETS = {"R1", "R2", "R3", "R4", "R5"};

	private Racket[] _rackets = new Racket[RACKETS.length];

	public Box() {
		for(int index = 0; index < _rackets.length; index++){
			_rackets[index] = new Racket();
		}
	}

	/**
	 * The index is zero-based in RACKETS order, so 0 is R1; values outside 0 to 4 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public Racket getRacket(int index) {
		return _rackets[index];
	}

	public int getOccupiedPlaces() {
		int places = 0;
		for(Racket racket : _rackets){
			places += racket.getOccupiedPlaces();
		}
		return places;
	}

	public int getAvailablePlaces() {
		int places = 0;
		for(Racket racket : _rackets){
			places += racket.getAvailablePlaces();
		}
		return places;
	}

	public boolean isFull() {
		for(Racket racket : _rackets){
			if(!racket.isFull()){
				return false;
			}
		}
		return true;
	}
}
