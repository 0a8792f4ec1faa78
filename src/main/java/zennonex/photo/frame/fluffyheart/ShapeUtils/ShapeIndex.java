/*
 * Mutable holder for a single int index, read and replaced through its getter and setter.
 */
package zennonex.photo.frame.fluffyheart.ShapeUtils;

public class ShapeIndex {
	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	int value;

	public ShapeIndex(int value){
		this.value = value;
	}
}
