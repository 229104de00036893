package unnamed;

/**
 * A growable list of objects, kept in items[0..count-1] in insertion order. Used as a queue (add
 * at the end, get(0) then removeAt(0)) and as a plain list. add, get and removeAt lock the list,
 * since Net and MainCanvas fill it from one thread and drain it from another.
 */
public final class ItemList {
	public int count;

	public Object[] items;

	private int increment;

	public ItemList() {
		this(10, 10);
	}

	public ItemList(int capacity) {
		this(capacity, 10);
	}

	/**
	 * capacity is the initial size of items, increment how many slots each growth adds.
	 */
	public ItemList(int capacity, int increment) {
		super();
		this.items = new Object[capacity];
		this.increment = increment;
		this.count = 0;
	}

	public final synchronized void add(Object item) {
		if (count == items.length) {
			Object[] grown = new Object[items.length + increment];
			System.arraycopy(items, 0, grown, 0, count);
			items = grown;
		}
		items[count++] = item;
	}

	public final synchronized Object get(int index) {
		return items[index];
	}

	/**
	 * Removes the element at index and shifts the later ones down by one.
	 */
	public final synchronized void removeAt(int index) {
		int moved = count - index - 1;
		if (moved > 0) {
			System.arraycopy(items, index + 1, items, index, moved);
		}
		items[--count] = null;
	}
}
