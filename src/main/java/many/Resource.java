/*
 * Holds the resource side of the links to Process (blocks, heldBy, releasedBy, requestedBy, token)
 * plus a container. It uses the same add-here-then-call-the-other-side handshake as Process, so
 * both ends agree. Two rules change state: releaseRulePP moves a holder that requests no other
 * resource from heldBy to releasedBy. giveRulePP then passes the token from such a releasing
 * process to one of its successors. Each rule makes at most one change per call, does nothing when
 * no candidate matches, and uses JavaSDM.ensure failures to skip candidates.
 */
package many;

import de.upb.tools.fca.FEmptyIterator;
import de.upb.tools.fca.FHashSet;
import de.upb.tools.sdm.JavaSDM;
import de.upb.tools.sdm.JavaSDMException;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class Resource {
	/**
	 * Used only for the debug timestamps written when a rule makes its change.
	 */
	private static Logger logger = Logger.getLogger(Resource.class);

	/**
	 * Reverse of Process.blockedBy. heldBy, releasedBy, requestedBy and token likewise mirror
	 * holds, releases, requests and tokens.
	 */
	private FHashSet blocks;
	private Container container;
	private FHashSet heldBy;
	private FHashSet releasedBy;
	private FHashSet requestedBy;
	private FHashSet token;

	/**
	 * Adds here first, then process.addToBlockedBy stores this resource and calls back, getting
	 * false, which ends the exchange.
	 */
	public boolean addToBlocks(Process process) {
		boolean changed = false;
		if (process != null) {
			if (blocks == null)
				blocks = new FHashSet();
			changed = blocks.add(process);
			if (changed)
				process.addToBlockedBy(this);
		}
		return changed;
	}

	public boolean hasInBlocks(Process process) {
		return blocks != null && process != null && blocks.contains(process);
	}

	public Iterator iteratorOfBlocks() {
		return blocks == null ? FEmptyIterator.get() : blocks.iterator();
	}

	public void removeAllFromBlocks() {
		Iterator iterator;
		iterator = iteratorOfBlocks();
		while (iterator.hasNext())
			removeFromBlocks((Process) iterator.next());
	}

	public boolean removeFromBlocks(Process process) {
		boolean changed = false;
		if (blocks != null && process != null) {
			changed = blocks.remove(process);
			if (changed)
				process.removeFromBlockedBy(this);
		}
		return changed;
	}

	public int sizeOfBlocks() {
		return blocks == null ? 0 : blocks.size();
	}

	public Container getContainer() {
		return container;
	}

	/**
	 * Same protocol as Process.setContainer, but against the container's resources instead of its
	 * processes.
	 */
	public boolean setContainer(Container container) {
		boolean changed = false;
		if (this.container != container) {
			Container oldContainer;
			oldContainer = this.container;
			if (this.container != null) {
				this.container = null;
				oldContainer.removeFromResources(this);
			}
			this.container = container;
			if (container != null)
				container.addToResources(this);
			changed = true;
		}
		return changed;
	}

	public boolean addToHeldBy(Process process) {
		boolean changed = false;
		if (process != null) {
			if (heldBy == null)
				heldBy = new FHashSet();
			changed = heldBy.add(process);
			if (changed)
				process.addToHolds(this);
		}
		return changed;
	}

	public boolean hasInHeldBy(Process process) {
		return heldBy != null && process != null && heldBy.contains(process);
	}

	public Iterator iteratorOfHeldBy() {
		return heldBy == null ? FEmptyIterator.get() : heldBy.iterator();
	}

	public void removeAllFromHeldBy() {
		Iterator iterator;
		iterator = iteratorOfHeldBy();
		while (iterator.hasNext())
			removeFromHeldBy((Process) iterator.next());
	}

	public boolean removeFromHeldBy(Process process) {
		boolean changed = false;
		if (heldBy != null && process != null) {
			changed = heldBy.remove(process);
			if (changed)
				process.removeFromHolds(this);
		}
		return changed;
	}

	public int sizeOfHeldBy() {
		return heldBy == null ? 0 : heldBy.size();
	}

	public boolean addToReleasedBy(Process process) {
		boolean changed = false;
		if (process != null) {
			if (releasedBy == null)
				releasedBy = new FHashSet();
			changed = releasedBy.add(process);
			if (changed)
				process.addToReleases(this);
		}
		return changed;
	}

	public boolean hasInReleasedBy(Process process) {
		return releasedBy != null && process != null && releasedBy.contains(process);
	}

	public Iterator iteratorOfReleasedBy() {
		return releasedBy == null ? FEmptyIterator.get() : releasedBy.iterator();
	}

	public void removeAllFromReleasedBy() {
		Iterator iterator;
		iterator = iteratorOfReleasedBy();
		while (iterator.hasNext())
			removeFromReleasedBy((Process) iterator.next());
	}

	public boolean removeFromReleasedBy(Process process) {
		boolean changed = false;
		if (releasedBy != null && process != null) {
			changed = releasedBy.remove(process);
			if (changed)
				process.removeFromReleases(this);
		}
		return changed;
	}

	public int sizeOfReleasedBy() {
		return releasedBy == null ? 0 : releasedBy.size();
	}

	public boolean addToRequestedBy(Process process) {
		boolean changed = false;
		if (process != null) {
			if (requestedBy == null)
				requestedBy = new FHashSet();
			changed = requestedBy.add(process);
			if (changed)
				process.addToRequests(this);
		}
		return changed;
	}

	public boolean hasInRequestedBy(Process process) {
		return requestedBy != null && process != null && requestedBy.contains(process);
	}

	public Iterator iteratorOfRequestedBy() {
		return requestedBy == null ? FEmptyIterator.get() : requestedBy.iterator();
	}

	public void removeAllFromRequestedBy() {
		Iterator iterator;
		iterator = iteratorOfRequestedBy();
		while (iterator.hasNext())
			removeFromRequestedBy((Process) iterator.next());
	}

	public boolean removeFromRequestedBy(Process process) {
		boolean changed = false;
		if (requestedBy != null && process != null) {
			changed = requestedBy.remove(process);
			if (changed)
				process.removeFromRequests(this);
		}
		return changed;
	}

	public int sizeOfRequestedBy() {
		return requestedBy == null ? 0 : requestedBy.size();
	}

	/**
	 * Called by giveRulePP to hand over the token; the reciprocal call also adds this resource to
	 * the process's tokens set.
	 */
	public boolean addToToken(Process process) {
		boolean changed = false;
		if (process != null) {
			if (token == null)
				token = new FHashSet();
			changed = token.add(process);
			if (changed)
				process.addToTokens(this);
		}
		return changed;
	}

	public boolean hasInToken(Process process) {
		return token != null && process != null && token.contains(process);
	}

	public Iterator iteratorOfToken() {
		return token == null ? FEmptyIterator.get() : token.iterator();
	}

	public void removeAllFromToken() {
		Iterator iterator;
		iterator = iteratorOfToken();
		while (iterator.hasNext())
			removeFromToken((Process) iterator.next());
	}

	public boolean removeFromToken(Process process) {
		boolean changed = false;
		if (token != null && process != null) {
			changed = token.remove(process);
			if (changed)
				process.removeFromTokens(this);
		}
		return changed;
	}

	public int sizeOfToken() {
		return token == null ? 0 : token.size();
	}

	// Hands the token from a releasing process on to one of its distinct successors.
	public void giveRulePP() {
		// p is the releasing process and p_ the successor that would receive the token.
		Process p = null;
		Process p_ = null;
		try {
			// given ends both loops right after the one change, so neither iterator is advanced
			// once releasedBy has been modified.
			boolean given = false;
			// With releasedBy empty, or no releasing process having a successor other than itself,
			// the method returns with nothing changed.
			for (Iterator iterator = iteratorOfReleasedBy(); !given && iterator.hasNext(); ) {
				try {
					p = (Process) iterator.next();
					for (Iterator iteratorOfNext = p.iteratorOfNext(); !given
							&& iteratorOfNext.hasNext();) {
						try {
							p_ = (Process) iteratorOfNext.next();
							// ensure fails when the successor is p itself; the catch below
							// swallows it and the next successor is tried. Example: releasedBy
							// {p}, p.next {p, q}: p is skipped, q gains the token and p leaves
							// releasedBy.
							JavaSDM.ensure(!p.equals(p_));
							if (logger.isDebugEnabled())
								logger.debug("giveRulePP: pm: " + System.nanoTime());
							// p leaves releasedBy, and with it p.releases, before p_ gains
							// the token. Both calls also update the Process side.
							removeFromReleasedBy(p);
							addToToken(p_);
							given = true;
						} catch (JavaSDMException e) {
						}
					}
				} catch (JavaSDMException e) {
				}
			}
		} catch (JavaSDMException e) {
		}
	}

	// Moves the first holder that requests no other resource from heldBy to releasedBy.
	public void releaseRulePP() {
		// Records whether the current holder p asks for some resource other than this one.
		boolean requestsOther = false;
		Process p = null;
		try {
			boolean found = false;
			for (Iterator iterator = iteratorOfHeldBy(); !found && iterator.hasNext(); ) {
				try {
					p = (Process) iterator.next();
					try {
						// Reset for each holder so the previous holder's result does not carry
						// over.
						requestsOther = false;
						// The loop stops at the first requested resource other than this one.
						for (Iterator iteratorOfRequests = p.iteratorOfRequests(); !requestsOther
								&& iteratorOfRequests.hasNext();) {
							try {
								Resource r_ = (Resource) iteratorOfRequests.next();
								// ensure fails when the request is this very resource; the catch
								// then keeps requestsOther false and the scan moves on.
								JavaSDM.ensure(!this.equals(r_));
								requestsOther = true;
							} catch (JavaSDMException e) {
								requestsOther = false;
							}
						}
					} catch (JavaSDMException e) {
						requestsOther = false;
					}
					found = !requestsOther;
					// A holder that requests anything else fails ensure here, and the outer catch
					// moves on to the next holder. Example: p requests {this}, so p is released; p
					// requests {this, r2}, so p stays in heldBy.
					JavaSDM.ensure(found);
					if (logger.isDebugEnabled())
						logger.debug("releaseRulePP: pm: " + System.nanoTime());
					// removeFromHeldBy also drops this from p.holds, and addToReleasedBy adds this
					// to p.releases, so p switches from holding to releasing on both sides.
					removeFromHeldBy(p);
					addToReleasedBy(p);
					// Stops the loop before the heldBy iterator is advanced again after the
					// removal.
					found = true;
				} catch (JavaSDMException e) {
				}
			}
		} catch (JavaSDMException e) {
			requestsOther = false;
		}

	}

	/**
	 * Leaves the container first, then drops every process link through the single remove methods,
	 * so each process also loses this resource from its matching set.
	 */
	public void removeYou() {
		if (getContainer() != null)
			setContainer(null);
		removeAllFromRequestedBy();
		removeAllFromToken();
		removeAllFromHeldBy();
		removeAllFromReleasedBy();
		removeAllFromBlocks();
	}

}
