/*
 * Models a process as a node with two-way links: to resources (blocked by, held, released,
 * requested, tokens), to predecessor and successor processes, and to one container. Every add and
 * remove first updates this object's own set, then calls the matching method on the other end.
 * That call finds the link already changed and stops, so both sides stay in step. Sets stay null
 * until first use, and removeYou unlinks everything.
 */
package many;

import de.upb.tools.fca.FEmptyIterator;
import de.upb.tools.fca.FHashSet;

import java.util.Iterator;

public class Process {
	/**
	 * Each set field stays null until its first add. The has, iterator and size methods treat null
	 * as empty, and the remove methods skip it.
	 */
	private FHashSet blockedBy;
	/**
	 * Single-valued end of the link to a Container, kept in step by setContainer.
	 */
	private Container container;
	private FHashSet holds;
	/**
	 * next and previous are the two ends of one process-to-process link: adding q to this
	 * process's next puts this process into q's previous.
	 */
	private FHashSet next;
	private FHashSet previous;
	private FHashSet releases;
	private FHashSet requests;
	private FHashSet tokens;

	/**
	 * Returns true only when the resource was not yet present; a null resource is ignored and
	 * yields false.
	 */
	public boolean addToBlockedBy(Resource resource) {
		boolean changed = false;
		if (resource != null) {
			if (blockedBy == null)
				blockedBy = new FHashSet();
			// The local add must come before the reciprocal call. Example: a.addToBlockedBy(r)
			// stores r, then r.addToBlocks(a) stores a and calls a.addToBlockedBy(r) again, which
			// gets false from add and ends the recursion.
			changed = blockedBy.add(resource);
			if (changed)
				resource.addToBlocks(this);
		}
		return changed;
	}

	public boolean hasInBlockedBy(Resource resource) {
		return blockedBy != null && resource != null && blockedBy.contains(resource);
	}

	public Iterator iteratorOfBlockedBy() {
		return blockedBy == null ? FEmptyIterator.get() : blockedBy.iterator();
	}

	/**
	 * Goes through removeFromBlockedBy for each entry so that every resource also drops this
	 * process from its blocks set.
	 */
	public void removeAllFromBlockedBy() {
		Iterator iterator;
		iterator = iteratorOfBlockedBy();
		while (iterator.hasNext())
			removeFromBlockedBy((Resource) iterator.next());
	}

	/**
	 * Mirror of the add: remove locally first, then Resource.removeFromBlocks calls back here,
	 * finds nothing to remove, and returns false.
	 */
	public boolean removeFromBlockedBy(Resource resource) {
		boolean changed = false;
		if (blockedBy != null && resource != null) {
			changed = blockedBy.remove(resource);
			if (changed)
				resource.removeFromBlocks(this);
		}
		return changed;
	}

	public int sizeOfBlockedBy() {
		return blockedBy == null ? 0 : blockedBy.size();
	}

	public Container getContainer() {
		return container;
	}

	/**
	 * Returns true whenever the reference changes, including a change to null. Passing the current
	 * container again returns false and notifies nobody.
	 */
	public boolean setContainer(Container container) {
		boolean changed = false;
		if (this.container != container) {
			Container oldContainer;
			oldContainer = this.container;
			if (this.container != null) {
				// The field is cleared before the old container is told, so any call back into
				// setContainer from it sees no old container and does not detach a second time.
				this.container = null;
				oldContainer.removeFromProcesses(this);
			}
			// The new container is stored before addToProcesses, so a call back from it finds the
			// same reference and returns false.
			this.container = container;
			if (container != null)
				container.addToProcesses(this);
			changed = true;
		}
		return changed;
	}

	public boolean addToHolds(Resource resource) {
		boolean changed = false;
		if (resource != null) {
			if (holds == null)
				holds = new FHashSet();
			changed = holds.add(resource);
			if (changed)
				resource.addToHeldBy(this);
		}
		return changed;
	}

	public boolean hasInHolds(Resource resource) {
		return holds != null && resource != null && holds.contains(resource);
	}

	public Iterator iteratorOfHolds() {
		return holds == null ? FEmptyIterator.get() : holds.iterator();
	}

	public void removeAllFromHolds() {
		Iterator iterator;
		iterator = iteratorOfHolds();
		while (iterator.hasNext())
			removeFromHolds((Resource) iterator.next());
	}

	public boolean removeFromHolds(Resource resource) {
		boolean changed = false;
		if (holds != null && resource != null) {
			changed = holds.remove(resource);
			if (changed)
				resource.removeFromHeldBy(this);
		}
		return changed;
	}

	public int sizeOfHolds() {
		return holds == null ? 0 : holds.size();
	}

	/**
	 * Self-links are accepted: addToNext(this) puts this process into both its own next and
	 * previous. Resource.giveRulePP skips such a successor.
	 */
	public boolean addToNext(Process process) {
		boolean changed = false;
		if (process != null) {
			if (next == null)
				next = new FHashSet();
			changed = next.add(process);
			if (changed)
				process.addToPrevious(this);
		}
		return changed;
	}

	public boolean hasInNext(Process process) {
		return next != null && process != null && next.contains(process);
	}

	public Iterator iteratorOfNext() {
		return next == null ? FEmptyIterator.get() : next.iterator();
	}

	public void removeAllFromNext() {
		Iterator iterator;
		iterator = iteratorOfNext();
		while (iterator.hasNext())
			removeFromNext((Process) iterator.next());
	}

	public boolean removeFromNext(Process process) {
		boolean changed = false;
		if (next != null && process != null) {
			changed = next.remove(process);
			if (changed)
				process.removeFromPrevious(this);
		}
		return changed;
	}

	public int sizeOfNext() {
		return next == null ? 0 : next.size();
	}

	/**
	 * Same handshake as addToNext from the other end, so calling either method builds the whole
	 * link.
	 */
	public boolean addToPrevious(Process process) {
		boolean changed = false;
		if (process != null) {
			if (previous == null)
				previous = new FHashSet();
			changed = previous.add(process);
			if (changed)
				process.addToNext(this);
		}
		return changed;
	}

	public boolean hasInPrevious(Process process) {
		return previous != null && process != null && previous.contains(process);
	}

	public Iterator iteratorOfPrevious() {
		return previous == null ? FEmptyIterator.get() : previous.iterator();
	}

	public void removeAllFromPrevious() {
		Iterator iterator;
		iterator = iteratorOfPrevious();
		while (iterator.hasNext())
			removeFromPrevious((Process) iterator.next());
	}

	public boolean removeFromPrevious(Process process) {
		boolean changed = false;
		if (previous != null && process != null) {
			changed = previous.remove(process);
			if (changed)
				process.removeFromNext(this);
		}
		return changed;
	}

	public int sizeOfPrevious() {
		return previous == null ? 0 : previous.size();
	}

	/**
	 * Filled through Resource.releaseRulePP via addToReleasedBy and emptied for a resource by
	 * Resource.giveRulePP when that resource's token moves on.
	 */
	public boolean addToReleases(Resource resource) {
		boolean changed = false;
		if (resource != null) {
			if (releases == null)
				releases = new FHashSet();
			changed = releases.add(resource);
			if (changed)
				resource.addToReleasedBy(this);
		}
		return changed;
	}

	public boolean hasInReleases(Resource resource) {
		return releases != null && resource != null && releases.contains(resource);
	}

	public Iterator iteratorOfReleases() {
		return releases == null ? FEmptyIterator.get() : releases.iterator();
	}

	public void removeAllFromReleases() {
		Iterator iterator;
		iterator = iteratorOfReleases();
		while (iterator.hasNext())
			removeFromReleases((Resource) iterator.next());
	}

	public boolean removeFromReleases(Resource resource) {
		boolean changed = false;
		if (releases != null && resource != null) {
			changed = releases.remove(resource);
			if (changed)
				resource.removeFromReleasedBy(this);
		}
		return changed;
	}

	public int sizeOfReleases() {
		return releases == null ? 0 : releases.size();
	}

	public boolean addToRequests(Resource resource) {
		boolean changed = false;
		if (resource != null) {
			if (requests == null)
				requests = new FHashSet();
			changed = requests.add(resource);
			if (changed)
				resource.addToRequestedBy(this);
		}
		return changed;
	}

	public boolean hasInRequests(Resource resource) {
		return requests != null && resource != null && requests.contains(resource);
	}

	public Iterator iteratorOfRequests() {
		return requests == null ? FEmptyIterator.get() : requests.iterator();
	}

	public void removeAllFromRequests() {
		Iterator iterator;
		iterator = iteratorOfRequests();
		while (iterator.hasNext())
			removeFromRequests((Resource) iterator.next());
	}

	public boolean removeFromRequests(Resource resource) {
		boolean changed = false;
		if (requests != null && resource != null) {
			changed = requests.remove(resource);
			if (changed)
				resource.removeFromRequestedBy(this);
		}
		return changed;
	}

	public int sizeOfRequests() {
		return requests == null ? 0 : requests.size();
	}

	/**
	 * Paired with Resource.token, whose add and remove methods are named addToToken and
	 * removeFromToken on that side.
	 */
	public boolean addToTokens(Resource resource) {
		boolean changed = false;
		if (resource != null) {
			if (tokens == null)
				tokens = new FHashSet();
			changed = tokens.add(resource);
			if (changed)
				resource.addToToken(this);
		}
		return changed;
	}

	public boolean hasInTokens(Resource resource) {
		return tokens != null && resource != null && tokens.contains(resource);
	}

	public Iterator iteratorOfTokens() {
		return tokens == null ? FEmptyIterator.get() : tokens.iterator();
	}

	public void removeAllFromTokens() {
		Iterator iterator;
		iterator = iteratorOfTokens();
		while (iterator.hasNext())
			removeFromTokens((Resource) iterator.next());
	}

	public boolean removeFromTokens(Resource resource) {
		boolean changed = false;
		if (tokens != null && resource != null) {
			changed = tokens.remove(resource);
			if (changed)
				resource.removeFromToken(this);
		}
		return changed;
	}

	public int sizeOfTokens() {
		return tokens == null ? 0 : tokens.size();
	}

	/**
	 * Drops every link this process has. Each removeAll uses the single remove methods, so the
	 * matching sets on resources and neighbouring processes lose this process as well.
	 */
	public void removeYou() {
		removeAllFromNext();
		removeAllFromPrevious();
		// setContainer(null) also calls removeFromProcesses on the current container.
		if (getContainer() != null)
			setContainer(null);
		removeAllFromRequests();
		removeAllFromTokens();
		removeAllFromHolds();
		removeAllFromReleases();
		removeAllFromBlockedBy();
	}

}
