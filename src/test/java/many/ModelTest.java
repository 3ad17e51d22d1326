/*
 * Checks that the model's links stay two-sided: a link added or removed from either end shows at
 * the other. The add methods return false for a duplicate or null. removeYou and the removeAll
 * methods leave no link behind at the other objects. Each test builds its own objects. linkAll,
 * links and assertLinks let a test set or count all five process-resource link kinds at once.
 */
package many;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The model's links: container membership, the ring, the process-resource links and removal.
 */
public class ModelTest {
	@Test
	public void containerMembership() {
		Container c = new Container();
		Container d = new Container();
		Process p = new Process();
		Process stranger = new Process();
		Resource r = new Resource();
		assertFalse(c.iteratorOfProcesses().hasNext());
		assertFalse(c.iteratorOfResources().hasNext());
		// An add reports only a real change: true on the first add, false for the duplicate and
		// for null.
		assertTrue(c.addToProcesses(p));
		assertFalse(c.addToProcesses(p));
		assertFalse(c.addToProcesses(null));
		assertTrue(c.addToResources(r));
		assertFalse(c.addToResources(r));
		assertFalse(c.addToResources(null));
		// Adding from the container's end also sets the element's back reference.
		assertSame(c, p.getContainer());
		assertSame(c, r.getContainer());
		assertTrue(c.hasInProcesses(p) && c.hasInResources(r));
		assertSame(p, c.iteratorOfProcesses().next());
		assertEquals(1, c.sizeOfProcesses());
		// a process that is not in c keeps its own container
		d.addToProcesses(stranger);
		// The false return shows that nothing changed.
		assertFalse(c.removeFromProcesses(stranger));
		assertSame(d, stranger.getContainer());
		// moving leaves both containers agreeing with the element
		assertTrue(p.setContainer(d));
		assertTrue(r.setContainer(d));
		assertFalse(c.hasInProcesses(p) || c.hasInResources(r));
		assertTrue(d.hasInProcesses(p) && d.hasInResources(r));
		assertSame(d, p.getContainer());
		// The 2 counts p and stranger, which d already had.
		assertEquals(2, d.sizeOfProcesses());
		assertTrue(d.removeFromResources(r));
		assertNull(r.getContainer());
		// Clearing from d's end must also reset the container of every former member, both p and
		// stranger.
		d.removeAllFromProcesses();
		assertEquals(0, d.sizeOfProcesses());
		assertNull(p.getContainer());
		assertNull(stranger.getContainer());
	}

	@Test
	public void ringLinks() {
		Process a = new Process();
		Process b = new Process();
		Process c = new Process();
		// A fresh process has no ring links.
		assertFalse(a.iteratorOfNext().hasNext());
		assertTrue(a.addToNext(b));
		assertFalse(a.addToNext(b));
		assertTrue(c.addToPrevious(b));
		// Adding from c's end makes a and b predecessors of c, so a now has two successors, b and
		// c, which is where the size 2 below comes from.
		assertTrue(c.addToPrevious(a));
		assertTrue(b.hasInPrevious(a) && b.hasInNext(c) && a.hasInNext(c));
		assertEquals(2, a.sizeOfNext());
		// Removing a from b's previous set also removes b from a's next set, leaving a with only
		// c.
		assertTrue(b.removeFromPrevious(a));
		assertFalse(a.hasInNext(b));
		assertEquals(1, a.sizeOfNext());
		// Clearing c's predecessors must also drop c from the next sets of both a and b.
		c.removeAllFromPrevious();
		assertEquals(0, c.sizeOfPrevious());
		assertFalse(a.hasInNext(c) || b.hasInNext(c));
		a.addToNext(b);
		a.addToNext(c);
		// Each successor loses its previous link, so b and c both end at 0.
		a.removeAllFromNext();
		assertEquals(0, b.sizeOfPrevious() + c.sizeOfPrevious());
	}

	@Test
	public void processResourceLinks() {
		Process p = new Process();
		Resource r = new Resource();
		Resource s = new Resource();
		// each link added from either end shows at the other
		p.addToRequests(r);
		s.addToRequestedBy(p);
		p.addToTokens(r);
		s.addToToken(p);
		p.addToHolds(r);
		s.addToHeldBy(p);
		p.addToReleases(r);
		s.addToReleasedBy(p);
		p.addToBlockedBy(r);
		s.addToBlocks(p);
		assertTrue(r.hasInRequestedBy(p) && p.hasInRequests(s));
		assertTrue(r.hasInToken(p) && p.hasInTokens(s));
		assertTrue(r.hasInHeldBy(p) && p.hasInHolds(s));
		assertTrue(r.hasInReleasedBy(p) && p.hasInReleases(s));
		assertTrue(r.hasInBlocks(p) && p.hasInBlockedBy(s));
		// removed from either end, gone at the other
		assertTrue(r.removeFromRequestedBy(p));
		assertTrue(p.removeFromTokens(r));
		assertTrue(r.removeFromHeldBy(p));
		assertTrue(p.removeFromReleases(r));
		assertTrue(r.removeFromBlocks(p));
		assertFalse(p.hasInRequests(r) || r.hasInToken(p) || p.hasInHolds(r) || r.hasInReleasedBy(p)
				|| p.hasInBlockedBy(r));
		// s is still linked, so each set below holds two resources
		linkAll(p, r);
		// Each removeAll on p must detach p from both r and s, so both resources end with empty
		// sets.
		p.removeAllFromRequests();
		p.removeAllFromTokens();
		p.removeAllFromHolds();
		p.removeAllFromReleases();
		p.removeAllFromBlockedBy();
		assertLinks(0, r);
		assertLinks(0, s);
		// A second process gives r two entries in each set, so the clear from r's end is tried on
		// more than one element.
		Process q = new Process();
		for (Process each : new Process[] { p, q }) {
			r.addToRequestedBy(each);
			r.addToToken(each);
			r.addToHeldBy(each);
			r.addToReleasedBy(each);
			r.addToBlocks(each);
		}
		assertLinks(2, r);
		r.removeAllFromRequestedBy();
		r.removeAllFromToken();
		r.removeAllFromHeldBy();
		r.removeAllFromReleasedBy();
		r.removeAllFromBlocks();
		assertLinks(0, r);
		// Clearing from r's end must also empty the matching sets on p and q.
		assertEquals(0, links(p) + links(q));
	}

	@Test
	public void removal() {
		Container c = new Container();
		Process a = new Process();
		Process b = new Process();
		Process p = new Process();
		Resource r = new Resource();
		Resource s = new Resource();
		a.addToNext(p);
		p.addToNext(b);
		c.addToProcesses(a);
		c.addToProcesses(p);
		c.addToResources(r);
		c.addToResources(s);
		p.addToRequests(r);
		p.addToTokens(r);
		p.addToHolds(s);
		p.addToReleases(s);
		p.addToBlockedBy(r);
		p.addToBlockedBy(s);
		// p sits between a and b in the ring and is linked to both r and s. After removeYou, none
		// of this may remain, seen from any of the other ends.
		p.removeYou();
		assertNull(p.getContainer());
		assertFalse(c.hasInProcesses(p));
		// a's next and b's previous held only p, so their sum is 0.
		assertEquals(0, a.sizeOfNext() + b.sizeOfPrevious());
		assertLinks(0, r);
		assertLinks(0, s);
		linkAll(a, r);
		// Removing r must take it out of c and drop every link it had to a.
		r.removeYou();
		assertNull(r.getContainer());
		assertFalse(c.hasInResources(r));
		assertEquals(0, links(a));
		c.addToProcesses(b);
		// Removing the container must free all it held: a, b (added just before) and s, the one
		// resource left after r was removed.
		c.removeYou();
		assertEquals(0, c.sizeOfProcesses() + c.sizeOfResources());
		assertNull(a.getContainer());
		assertNull(b.getContainer());
		assertNull(s.getContainer());
	}

	/** Links p to r by each of its five process-resource links. */
	private static void linkAll(Process p, Resource r) {
		p.addToRequests(r);
		p.addToTokens(r);
		p.addToHolds(r);
		p.addToReleases(r);
		p.addToBlockedBy(r);
	}

	/** The number of p's process-resource links, counted over its five sets. */
	private static int links(Process p) {
		return p.sizeOfRequests() + p.sizeOfTokens() + p.sizeOfHolds() + p.sizeOfReleases()
				+ p.sizeOfBlockedBy();
	}

	/** Asserts that each of r's five link sets has the given size. */
	private static void assertLinks(int size, Resource r) {
		assertEquals(size, r.sizeOfRequestedBy());
		assertEquals(size, r.sizeOfToken());
		assertEquals(size, r.sizeOfHeldBy());
		assertEquals(size, r.sizeOfReleasedBy());
		assertEquals(size, r.sizeOfBlocks());
	}
}
