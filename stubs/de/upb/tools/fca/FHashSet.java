/*
 * Stand-in for FHashSet of the model-code generator's runtime library (de.upb.tools.fca), which no
 * registry here serves; written from its callers in src/main/java/many, with only what they use.
 */
package de.upb.tools.fca;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A hash set whose iterator walks a copy of the elements taken when it was made, so the set may be
 * changed while it is iterated; an element removed in the meantime is skipped.
 */
public class FHashSet extends HashSet {
	public Iterator iterator() {
		final ArrayList copy = new ArrayList(size());
		for (Iterator iterator = super.iterator(); iterator.hasNext(); )
			copy.add(iterator.next());
		return new Iterator() {
			private int index = 0;

			public boolean hasNext() {
				while (index < copy.size() && !contains(copy.get(index)))
					index++;
				return index < copy.size();
			}

			public Object next() {
				if (!hasNext())
					throw new NoSuchElementException();
				return copy.get(index++);
			}
		};
	}
}
