/*
 * Models a racket as packets, one per PACKETS name, created in the constructor. Its counts are the
 * sums of the packets' counts, so an empty racket has 400 places, or 349 once one packet is set as
 * a saliva packet.
 */
package be.ac.garvevex.bsb.parsers.bsbgutproject;

/**
 * A racket of a box, holding one packet per name in PACKETS.
 */
public class Racket {
	public static String[] PACKETS = {"P1", "P2", "P3", "P4"};

	private Packet[] _packets = new Packet[PACKETS.length];

	public Racket() {
		for(int index = 0; index < _packets.length; index++){
			_packets[index] = new Packet();
		}
	}

	public Packet getPacket(int index) {
		return _packets[index];
	}

	public int getOccupiedPlaces() {
		int places = 0;
		for(Packet packet : _packets){
			places += packet.getOccupiedPlaces();
		}
		return places;
	}

	public int getAvailablePlaces() {
		int places = 0;
		for(Packet packet : _packets){
			places += packet.getAvailablePlaces();
		}
		return places;
	}

	public boolean isFull() {
		for(Packet packet : _packets){
			if(!packet.isFull()){
				return false;
			}
		}
		return true;
	}
}
