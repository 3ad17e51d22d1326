/*
 * Runs each rewrite rule of Container and Resource on a small hand-built model and asserts the
 * rewrite and the log4j DEBUG lines it produced. An anonymous appender on the root logger copies
 * each event, as level plus rendered message, into trace. The appender is attached before each
 * test and detached after it, and assertTrace checks the whole list. Helpers build processes and
 * resources already inside c, or a ring of n processes. ringLength walks a ring while checking
 * that each process keeps one next link and one previous link.
 */
package many;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rewrite rules of Container and Resource, each checked for what it rewrites, what it must
 * leave alone and the trace line it logs. A first-match rule given two matches rewrites one.
 */
public class RulesTest {
	/**
	 * JUnit 4 makes a new instance for each test method, so each test starts with an empty c and
	 * an empty trace.
	 */
	private final Container c = new Container();
	private final List trace = new ArrayList();
	/**
	 * Collects events instead of printing them. requiresLayout returns false, so no layout is
	 * needed and the rendered message is stored as is.
	 */
	private final AppenderSkeleton appender = new AppenderSkeleton() {
		protected void append(LoggingEvent event) {
			trace.add(event.getLevel() + " " + event.getRenderedMessage());
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	};

	@Before
	public void attachAppender() {
		// DEBUG on the root logger lets the rules' debug lines reach the appender, whatever level
		// was set before.
		Logger.getRootLogger().setLevel(Level.DEBUG);
		Logger.getRootLogger().addAppender(appender);
	}

	@After
	public void detachAppender() {
		// Without this, appenders from earlier tests would pile up on the root logger.
		Logger.getRootLogger().removeAppender(appender);
	}

	/** Asserts that exactly these rules logged, in this order, each with a nanoTime stamp. */
	private void assertTrace(String... rules) {
		// Checking the count first makes an extra or missing line fail, even when every line
		// compared matches.
		assertEquals(rules.length, trace.size());
		for (int i = 0; i < rules.length; i++)
			assertTrue((String) trace.get(i), ((String) trace.get(i)).matches("DEBUG " + rules[i] + ": pm: -?\\d+"));
	}

	/** n new processes in container, each the successor of the one before, the first of the last. */
	private static Process[] ring(Container container, int n) {
		Process[] ring = new Process[n];
		for (int i = 0; i < n; i++) {
			ring[i] = new Process();
			container.addToProcesses(ring[i]);
		}
		for (int i = 0; i < n; i++)
			ring[i].addToNext(ring[(i + 1) % n]);
		return ring;
	}

	private Process process() {
		Process p = new Process();
		c.addToProcesses(p);
		return p;
	}

	private Resource resource() {
		Resource r = new Resource();
		c.addToResources(r);
		return r;
	}

	/** Follows the single next link of each process from start back to start. */
	private static int ringLength(Process start) {
		int length = 0;
		Process p = start;
		do {
			// Any process along the way with other than one link in each direction fails the walk
			// here.
			assertEquals(1, p.sizeOfNext());
			assertEquals(1, p.sizeOfPrevious());
			p = (Process) p.iteratorOfNext().next();
			length++;
		} while (p != start);
		return length;
	}

	@Test
	public void newRuleInsertsOneProcess() {
		Process[] p = ring(c, 2);
		c.newRule();
		// Three processes, all on one ring: the walk from p[0] returns after three steps.
		assertEquals(3, c.sizeOfProcesses());
		assertEquals(3, ringLength(p[0]));
		assertTrace("newRule");
	}

	@Test
	public void killRuleRemovesTheMiddleOfThree() {
		Process[] p = ring(c, 4);
		// From four processes one is removed, leaving a ring of three. The walk starts from any
		// process still in c, since the test does not fix which one goes.
		c.killRule();
		assertEquals(3, c.sizeOfProcesses());
		assertEquals(3, ringLength((Process) c.iteratorOfProcesses().next()));
		// Any process that was removed must have lost both of its ring links.
		for (int i = 0; i < p.length; i++)
			if (!c.hasInProcesses(p[i]))
				assertEquals(0, p[i].sizeOfNext() + p[i].sizeOfPrevious());
		// in a ring of two, p's successor's successor is p itself
		Container two = new Container();
		ring(two, 2);
		two.killRule();
		// The ring of two is left as it was, so the trace holds killRule only once, from the ring
		// of four.
		assertEquals(2, two.sizeOfProcesses());
		assertTrace("killRule");
	}

	@Test
	public void ownSuccessorNeverMatches() {
		// p is its own successor. None of the rules below may rewrite anything, as the unchanged
		// links and the empty trace show.
		Process p = ring(c, 1)[0];
		Resource r = resource();
		Resource s = resource();
		p.addToTokens(r);
		p.addToReleases(s);
		c.newRule();
		c.killRule();
		c.passRule();
		c.giveRule();
		c.giveRulePar();
		s.giveRulePP();
		assertEquals(1, c.sizeOfProcesses());
		assertEquals(1, ringLength(p));
		assertTrue(p.hasInTokens(r) && p.hasInReleases(s));
		assertTrace();
	}

	@Test
	public void mountAndUnmountRules() {
		Process[] p = ring(c, 2);
		c.mountRule();
		// The mount creates one resource and gives its token to one of the two processes.
		assertEquals(1, c.sizeOfResources());
		Resource r = (Resource) c.iteratorOfResources().next();
		assertEquals(1, r.sizeOfToken());
		assertTrue(r.hasInToken(p[0]) || r.hasInToken(p[1]));
		// After the second mount, two resources hold tokens, and with free added there are three
		// resources in all.
		c.mountRule();
		// a resource whose token no process has is never unmounted
		Resource free = resource();
		c.unmountRule();
		assertEquals(2, c.sizeOfResources());
		assertEquals(1, p[0].sizeOfTokens() + p[1].sizeOfTokens());
		// The first of these calls unmounts the last mounted resource. The second finds only free
		// and does nothing, so two unmountRule lines are logged in all.
		c.unmountRule();
		c.unmountRule();
		assertTrue(c.hasInResources(free));
		assertEquals(1, c.sizeOfResources());
		// Whichever unmount took r, it left r with no container and no token link.
		assertNull(r.getContainer());
		assertEquals(0, r.sizeOfToken());
		assertTrace("mountRule", "mountRule", "unmountRule", "unmountRule");
	}

	@Test
	public void passRuleKeepsARequestedToken() {
		Process[] p = ring(c, 2);
		Resource kept = resource();
		Resource s = resource();
		Resource t = resource();
		p[0].addToTokens(kept);
		p[0].addToRequests(kept);
		p[0].addToTokens(s);
		p[1].addToTokens(t);
		// kept is both a token and a request of p[0], so it must stay. Only one of s and t passes,
		// as the XOR shows, and each still has one token holder, so 1 × 1 = 1.
		c.passRule();
		assertTrue(kept.hasInToken(p[0]));
		assertTrue(s.hasInToken(p[1]) ^ t.hasInToken(p[0]));
		assertEquals(1, s.sizeOfToken() * t.sizeOfToken());
		assertTrace("passRule");
	}

	@Test
	public void requestRuleSkipsHoldersAndWaiters() {
		Resource r = resource();
		// elsewhere is outside c, yet waiter's request of it is enough to keep waiter from
		// requesting r.
		Resource elsewhere = new Resource();
		Process holder = process();
		Process waiter = process();
		Process x = process();
		Process y = process();
		holder.addToHolds(r);
		waiter.addToRequests(elsewhere);
		// Each matching call gives r one more requester from x and y. The third finds none left
		// and logs nothing.
		c.requestRule();
		assertTrue(x.hasInRequests(r) ^ y.hasInRequests(r));
		c.requestRule();
		c.requestRule();
		assertTrue(x.hasInRequests(r) && y.hasInRequests(r));
		assertFalse(holder.hasInRequests(r) || waiter.hasInRequests(r));
		assertTrace("requestRule", "requestRule");
	}

	@Test
	public void requestSimpleRuleAndPar() {
		Process[] p = { process(), process(), process() };
		Resource[] r = { resource(), resource(), resource() };
		for (int i = 0; i < 3; i++)
			p[i].addToTokens(r[i]);
		p[0].addToRequests(r[0]);
		// p[0] already requests its token's resource, so only p[1] or p[2] can match.
		c.requestSimpleRule();
		assertTrue(p[1].hasInRequests(r[1]) ^ p[2].hasInRequests(r[2]));
		// The Par variant rewrites the remaining match in one call and logs once.
		c.requestSimpleRulePar();
		assertTrue(p[1].hasInRequests(r[1]) && p[2].hasInRequests(r[2]));
		// every process now requests its token's resource, so nothing matches
		c.requestSimpleRule();
		assertTrace("requestSimpleRule", "requestSimpleRulePar");
	}

	@Test
	public void takeRuleAndPar() {
		Process[] p = { process(), process(), process() };
		Resource[] r = { resource(), resource(), resource() };
		for (int i = 0; i < 3; i++)
			p[i].addToRequests(r[i]);
		p[0].addToTokens(r[0]);
		p[1].addToTokens(r[1]);
		// p[2] requests r[2], but the token is elsewhere
		p[0].addToTokens(r[2]);
		c.takeRule();
		assertTrue(p[0].hasInHolds(r[0]) ^ p[1].hasInHolds(r[1]));
		// A take moves the resource out of tokens and requests into holds; the loop checks this
		// for both matches.
		c.takeRulePar();
		for (int i = 0; i < 2; i++) {
			assertTrue(p[i].hasInHolds(r[i]));
			assertEquals(0, p[i].sizeOfRequests());
			assertFalse(p[i].hasInTokens(r[i]));
		}
		c.takeRule();
		assertEquals(0, p[2].sizeOfHolds());
		assertTrace("takeRule", "takeRulePar");
	}

	@Test
	public void takeRulePPReturnsTheTakenResource() {
		Process p = process();
		Resource r = resource();
		// With no match, takeRulePP returns null and logs nothing.
		assertNull(c.takeRulePP());
		p.addToTokens(r);
		p.addToRequests(r);
		assertSame(r, c.takeRulePP());
		assertTrue(p.hasInHolds(r));
		assertEquals(0, p.sizeOfTokens() + p.sizeOfRequests());
		assertTrace("takeRulePP");
	}

	@Test
	public void releaseRuleAndParNeedNoPendingRequest() {
		Process[] p = { process(), process(), process() };
		Resource[] r = { resource(), resource(), resource() };
		for (int i = 0; i < 3; i++)
			p[i].addToHolds(r[i]);
		// p[2] holds r[2] but has a pending request, so it must not release. p[0] and p[1] request
		// nothing and may release.
		p[2].addToRequests(r[0]);
		c.releaseRule();
		assertTrue(p[0].hasInReleases(r[0]) ^ p[1].hasInReleases(r[1]));
		c.releaseRulePar();
		assertTrue(p[0].hasInReleases(r[0]) && p[1].hasInReleases(r[1]));
		assertEquals(0, p[0].sizeOfHolds() + p[1].sizeOfHolds());
		c.releaseRule();
		assertTrue(p[2].hasInHolds(r[2]));
		assertTrace("releaseRule", "releaseRulePar");
	}

	@Test
	public void releaseRulePPAllowsARequestOfThisResourceOnly() {
		Resource r = resource();
		Process requester = process();
		Process idle = process();
		Process waiter = process();
		requester.addToHolds(r);
		requester.addToRequests(r);
		idle.addToHolds(r);
		waiter.addToHolds(r);
		waiter.addToRequests(r);
		waiter.addToRequests(resource());
		// Called on r itself: requester and idle may release it, but waiter may not, because it
		// also requests another resource.
		r.releaseRulePP();
		assertEquals(1, r.sizeOfReleasedBy());
		r.releaseRulePP();
		r.releaseRulePP();
		assertTrue(r.hasInReleasedBy(requester) && r.hasInReleasedBy(idle));
		assertTrue(r.hasInHeldBy(waiter));
		// waiter is the only holder left.
		assertEquals(1, r.sizeOfHeldBy());
		assertTrace("releaseRulePP", "releaseRulePP");
	}

	@Test
	public void giveRuleAndParAndPP() {
		Process[] p = ring(c, 2);
		Resource r = resource();
		Resource s = resource();
		p[0].addToReleases(r);
		p[1].addToReleases(s);
		// A released resource becomes the token of the releaser's successor. In a ring of two,
		// each process gives to the other.
		c.giveRule();
		assertTrue(r.hasInToken(p[1]) ^ s.hasInToken(p[0]));
		c.giveRulePar();
		assertTrue(r.hasInToken(p[1]) && s.hasInToken(p[0]));
		assertEquals(0, p[0].sizeOfReleases() + p[1].sizeOfReleases());
		Resource t = resource();
		p[0].addToReleases(t);
		// From the resource's end: t, released by p[0], becomes the token of p[1].
		t.giveRulePP();
		assertTrue(t.hasInToken(p[1]));
		assertEquals(0, t.sizeOfReleasedBy());
		assertTrace("giveRule", "giveRulePar", "giveRulePP");
	}

	@Test
	public void blockedRuleNeedsAnotherHolder() {
		Process p = process();
		Process holder = process();
		Process self = process();
		Resource r = resource();
		Resource s = resource();
		p.addToRequests(r);
		holder.addToHolds(r);
		self.addToRequests(s);
		self.addToHolds(s);
		// Both calls log, yet only one block results: r blocks p because holder holds r, and self,
		// which requests what it holds itself, is never blocked by s.
		c.blockedRule();
		c.blockedRule();
		assertTrue(r.hasInBlocks(p));
		assertEquals(1, r.sizeOfBlocks() + s.sizeOfBlocks());
		assertTrace("blockedRule", "blockedRule");
	}

	@Test
	public void waitingRuleMovesTheBlock() {
		Process p = process();
		Process q = process();
		Resource r = resource();
		Resource ri = resource();
		p.addToHolds(r);
		p.addToBlockedBy(ri);
		// a block by the held resource itself stays
		p.addToBlockedBy(r);
		q.addToRequests(r);
		// p holds r, which q requests, so ri's block moves from p to q, while r's block on p
		// stays. Only one call logs, so the second one matches nothing.
		c.waitingRule();
		c.waitingRule();
		assertTrue(ri.hasInBlocks(q) && r.hasInBlocks(p));
		assertFalse(ri.hasInBlocks(p) || r.hasInBlocks(q));
		assertTrace("waitingRule");
	}

	@Test
	public void ignoreRuleNeedsAProcessHoldingNothing() {
		Process idle = process();
		Process holder = process();
		Resource r = resource();
		idle.addToBlockedBy(r);
		holder.addToBlockedBy(r);
		holder.addToHolds(resource());
		// Only idle, which holds nothing, loses its block. holder keeps its block, and the second
		// call logs nothing.
		c.ignoreRule();
		c.ignoreRule();
		assertFalse(r.hasInBlocks(idle));
		assertTrue(r.hasInBlocks(holder));
		assertTrace("ignoreRule");
	}

	@Test
	public void unlockRuleReleasesTheBlockingResource() {
		Process p = process();
		Process q = process();
		Resource r = resource();
		Resource s = resource();
		p.addToHolds(r);
		p.addToBlockedBy(r);
		q.addToHolds(s);
		q.addToBlockedBy(resource());
		// p is blocked by the very resource it holds, so r moves from holds to releases and the
		// block goes. q is blocked by a resource it does not hold, so q keeps s.
		c.unlockRule();
		c.unlockRule();
		assertTrue(p.hasInReleases(r));
		assertEquals(0, p.sizeOfHolds() + p.sizeOfBlockedBy());
		assertTrue(q.hasInHolds(s));
		assertTrace("unlockRule");
	}

	@Test
	public void requestStarRuleAsksForThePredecessorsOtherResource() {
		Process a = process();
		Process b = process();
		Process d = process();
		Process e = process();
		Resource r = resource();
		Resource s = resource();
		Resource u = resource();
		a.addToNext(b);
		a.addToHolds(s);
		b.addToHolds(r);
		// d and e hold the same resource only
		d.addToNext(e);
		d.addToHolds(u);
		e.addToHolds(u);
		// b's predecessor a holds s, which differs from b's r, so b requests s. d and e hold only
		// u, so e asks for nothing, and only one call logs.
		c.requestStarRule();
		c.requestStarRule();
		assertTrue(b.hasInRequests(s));
		assertEquals(0, a.sizeOfRequests() + d.sizeOfRequests() + e.sizeOfRequests());
		assertTrace("requestStarRule");
	}

	@Test
	public void releaseStarRuleNeedsAHolderOfAnotherResource() {
		Process p = process();
		Process q = process();
		Process d = process();
		Process e = process();
		Resource r = resource();
		Resource s = resource();
		Resource t = resource();
		p.addToRequests(r);
		q.addToHolds(r);
		q.addToHolds(s);
		d.addToRequests(t);
		e.addToHolds(t);
		// q holds r, which p requests, and also holds s, so q releases r. e holds only t, which d
		// requests, so e keeps it.
		c.releaseStarRule();
		c.releaseStarRule();
		assertTrue(q.hasInReleases(r));
		assertEquals(1, q.sizeOfHolds());
		assertTrue(e.hasInHolds(t));
		assertTrace("releaseStarRule");
	}

	@Test
	public void traceOnlyForAMatch() {
		// On a ring of one, newRule cannot match, and takeRulePar with nothing to take logs
		// nothing. A Par rule logs only when it matches.
		ring(c, 1);
		c.newRule();
		c.takeRulePar();
		assertTrace();
		c.mountRule();
		assertTrace("mountRule");
	}
}
