package com.tallezo.spellchecker;

/** Implements a priority queue using a heap */

public class PriorityQueue {

	private int	capacity;
	private int	size;
	private Object[]	values;
	private double[]	keys;

	PriorityQueue(int maxSize) {
		capacity = maxSize;
		values   = new Object[capacity];
		keys	 = new double[capacity];
		size	 = 0;
	}
	
	/** Add a new value-key pair to the priority queue */

	public void push(double key, Object value) {
		boolean addValue = true;
		if (size == capacity) {
			// When full, a new key replaces the root only if smaller; equal or larger keys are
			// dropped.
			if (key < keys[0]) {				
				pop(); // Remove the top of the heap
			}
			else
				addValue = false;
		}
		
		if (addValue) {
			values[size] = value;
			keys[size]	 = key;
			int currentPos = size;
			// For currentPos 0 this gives -1 via arithmetic shift, which ends the sift-up.
			int parentPos  = (currentPos - 1) >> 1;
			while (parentPos >= 0 && keys[parentPos] < keys[currentPos]) {
				swap(parentPos, currentPos);
				currentPos = parentPos;
				parentPos  = (currentPos - 1) >> 1;
			};
			++size;
		}
		
		checkHeapIntegrity();
	}
	
	/** Return the value stored at the given heap position */

	public Object peekValue(int index) {
		return (size > index) ? values[index] : null;
	}
	
	/** Return the key stored at the given heap position */

	public double peekKey(int index) {
		// Empty queue returns negative infinity; index is not range-checked otherwise.
		return (size > 0) ? keys[index] : Double.NEGATIVE_INFINITY;
	}
	
	/** Remove the top of the heap */
	
	public void pop() {
		// Caller must ensure size > 0. The last element moves to the root and sifts down.
		--size;
		values[0]  = values[size];
		keys[0]    = keys[size];
		values[size] = null;
		int currentPos    = 0;
		int childPos	  = 1;
		while (childPos <= size) {
			// keys[childPos + 1] may be the slot just vacated (index size), whose stale key still
			// takes part in the comparison.
			if (childPos < size && keys[childPos + 1] > keys[childPos])
				++childPos;
			if (keys[childPos] > keys[currentPos]) {
				swap(childPos, currentPos);
				currentPos = childPos;
				childPos = 2 * currentPos + 1;
			} else {
				break;
			}
		}
		checkHeapIntegrity();
	}
	
	/** Remove all elements from the priority queue */
	
	public void clear() {
		for (int i=0; i<size; ++i)
			values[i] = null;
		size = 0;
	}
	
	/** Return the number of elements that the priority queue contains */

	public int getSize() {
		return size;
	}
	
	public boolean checkHeapIntegrity() {
		boolean check = true;
		for (int i=1; i<size; ++i) {
			if (keys[(i-1)/2] < keys[i]) {
				System.out.println("Heap violation");
				check = false;
				break;
			}
		}
		return check;
	}
	
	private void swap(int i, int j) {
		double tmpKey = keys[i];
		keys[i] = keys[j];
		keys[j] = tmpKey;
		Object tmpValue = values[i];
		values[i] = values[j];
		values[j] = tmpValue;
	}
}
