/*
 * Models a named deep freezer as an array of boxes, one per BOXES name, each created in the
 * constructor. Counts add up over the boxes, so an empty freezer of default packets has 9 × 5 × 4
 * × 100 = 18000 available places.
 */
package be.ac.garvevex.bsb.parsers.bsbgutproject;

/**
 * A deep freezer, holding one box per name in BOXES.
 */
public class Freezer {
	public static String[] BOXES = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};

	private String _name;
	private Box[] _boxes = new Box[BOXES.length];

	public Freezer(String name) {
		this._name = name;
		for(int index = 0; index < _boxes.length; index++){
			_boxes[index] = new Box();
		}
	}

	public String getName() {
		return _name;
	}

	public Box getBox(int index) {
		return _boxes[index];
	}

	public int getOccupiedPlaces() {
		int places = 0;
		for(Box box : _boxes){
			places += box.getOccupiedPlaces();
		}
		return places;
	}

	public int getAvailablePlaces() {
		int places = 0;
		for(Box box : _boxes){
			places += box.getAvailablePlaces();
		}
		return places;
	}

	/**
	 * Stops at the first box that still has room.
	 */
	public boolean isFull() {
		for(Box box : _boxes){
			if(!box.isFull()){
				return false;
			}
		}
		return true;
	}
}
