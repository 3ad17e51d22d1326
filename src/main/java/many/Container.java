/*
 * Models a graph of processes and resources held in two lazily created sets, and rewrites that
 * graph with rules. The add and remove methods keep each member's container back-link in step with
 * set membership. Each rule method walks the graph with nested iterators, checks its conditions
 * with JavaSDM.ensure, and changes links when it finds a match. Most rules stop after the first
 * match by clearing a flag that every loop tests, while the Par variants apply the change at every
 * match they reach. removeYou detaches every member through the same remove methods.
 */
package many;

import de.upb.tools.fca.FEmptyIterator;
import de.upb.tools.fca.FHashSet;
import de.upb.tools.sdm.JavaSDM;
import de.upb.tools.sdm.JavaSDMException;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class Container {
	/**
	 * Shared by all rule methods; each match logs its rule name with a System.nanoTime stamp,
	 * guarded by isDebugEnabled so the string is only built when debug output is on.
	 */
	private static Logger logger = Logger.getLogger(Container.class);
	/**
	 * Null until the first successful add; every accessor treats null as an empty set, so callers
	 * never see the null.
	 */
	private FHashSet processes;
	private FHashSet resources;

	/**
	 * A null argument returns false without creating the set. A duplicate returns false and leaves
	 * the back-link alone, so setContainer runs only on a real insertion.
	 */
	public boolean addToProcesses(Process process) {
		boolean ok = false;
		if (process != null) {
			if (processes == null) {
				processes = new FHashSet();
			}
			ok = processes.add(process);
			if (ok) {
				process.setContainer(this);
			}
		}
		return ok;
	}

	public boolean hasInProcesses(Process process) {
		// The null checks come first, so an empty container or a null argument answers false
		// without calling contains.
		return processes != null && process != null && processes.contains(process);
	}

	public Iterator iteratorOfProcesses() {
		// When the set was never created, this returns an empty iterator, so the rule loops simply
		// do not run.
		return processes == null ? FEmptyIterator.get() : processes.iterator();
	}

	/**
	 * Goes through removeFromProcesses rather than clearing the set, so each process also gets its
	 * container link set to null.
	 */
	public void removeAllFromProcesses() {
		Iterator it = iteratorOfProcesses();
		while (it.hasNext()) {
			removeFromProcesses((Process) it.next());
		}
	}

	/**
	 * Returns false for null, for an absent process, or when nothing was ever added; the back-link
	 * is cleared only when the remove succeeded.
	 */
	public boolean removeFromProcesses(Process process) {
		boolean ok = false;
		if (processes != null && process != null) {
			ok = processes.remove(process);
			if (ok) {
				process.setContainer(null);
			}
		}
		return ok;
	}

	public int sizeOfProcesses() {
		// Returns 0 both for a set that was never created and for one that was emptied.
		return (processes == null ? 0 : processes.size());
	}

	/**
	 * Same contract as addToProcesses: null and duplicates return false, and only a new resource
	 * gets its container set to this.
	 */
	public boolean addToResources(Resource resource) {
		boolean ok = false;
		if (resource != null) {
			if (resources == null) {
				resources = new FHashSet();
			}
			ok = resources.add(resource);
			if (ok) {
				resource.setContainer(this);
			}
		}
		return ok;
	}

	public boolean hasInResources(Resource resource) {
		return resources != null && resource != null && resources.contains(resource);
	}

	public Iterator iteratorOfResources() {
		return resources == null ? FEmptyIterator.get() : resources.iterator();
	}

	/**
	 * Each resource goes through removeFromResources, so its container link is cleared as well.
	 */
	public void removeAllFromResources() {
		Iterator it = iteratorOfResources();
		while (it.hasNext()) {
			removeFromResources((Resource) it.next());
		}
	}

	public boolean removeFromResources(Resource resource) {
		boolean ok = false;
		if (resources != null && resource != null) {
			ok = resources.remove(resource);
			if (ok) {
				resource.setContainer(null);
			}
		}
		return ok;
	}

	public int sizeOfResources() {
		return (resources == null ? 0 : resources.size());
	}

	/**
	 * Matches a process p, a resource r_ that p requests, and some holder of r_ other than p; on a
	 * match r_ gets p in its blocks links. Clearing b0 makes all three loops exit.
	 */
	public void blockedRule() {
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_0 = iteratorOfProcesses();
		while (b0 && sdm_it_0.hasNext()) {
			try {
				Process p = (Process) sdm_it_0.next();
				Iterator sdm_it_1 = p.iteratorOfRequests();
				while (b0 && sdm_it_1.hasNext()) {
					try {
						Resource r_ = (Resource) sdm_it_1.next();
						Iterator sdm_it_2 = r_.iteratorOfHeldBy();
						while (b0 && sdm_it_2.hasNext()) {
							try {
								// When the condition is false, ensure throws JavaSDMException and
								// the catch just below swallows it, so the loop moves on to the
								// next holder. For example, if p is the only holder of r_, nothing
								// is added.
								JavaSDM.ensure(!p.equals(sdm_it_2.next()));
								if (logger.isDebugEnabled()) {
									logger.debug("blockedRule: pm: "
											+ System.nanoTime());
								}
								r_.addToBlocks(p);
								b0 = false;
							} catch (JavaSDMException sdme) {
							}
						}
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Matches p, a next process p_ different from p, and a resource r released by p; r then loses
	 * p from releasedBy and gains p_ as token.
	 */
	public void giveRule() {
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_3 = iteratorOfProcesses();
		while (b0 && sdm_it_3.hasNext()) {
			try {
				Process p = (Process) sdm_it_3.next();
				Iterator sdm_it_4 = p.iteratorOfNext();
				while (b0 && sdm_it_4.hasNext()) {
					try {
						Process p_ = (Process) sdm_it_4.next();
						// The check sits before the releases loop, so a next link from p to itself
						// skips p's releases entirely for that candidate.
						JavaSDM.ensure(!p.equals(p_));
						Iterator sdm_it_5 = p.iteratorOfReleases();
						while (b0 && sdm_it_5.hasNext()) {
							try {
								Resource r = (Resource) sdm_it_5.next();
								if (logger.isDebugEnabled()) {
									logger.debug("giveRule: pm: "
											+ System.nanoTime());
								}
								r.removeFromReleasedBy(p);
								r.addToToken(p_);
								b0 = false;
							} catch (JavaSDMException sdme) {
							}
						}
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Same pattern as giveRule but with no stop flag, so every p, p_ and r combination the
	 * iterators reach is rewritten in the same call.
	 */
	public void giveRulePar() {
		// apply the rule to every match
		Iterator sdm_it_6 = iteratorOfProcesses();
		while (sdm_it_6.hasNext()) {
			try {
				Process p = (Process) sdm_it_6.next();
				Iterator sdm_it_7 = p.iteratorOfNext();
				while (sdm_it_7.hasNext()) {
					try {
						Process p_ = (Process) sdm_it_7.next();
						JavaSDM.ensure(!p.equals(p_));
						Iterator sdm_it_8 = p.iteratorOfReleases();
						while (sdm_it_8.hasNext()) {
							try {
								Resource r = (Resource) sdm_it_8.next();
								if (logger.isDebugEnabled()) {
									logger.debug("giveRulePar: pm: "
											+ System.nanoTime());
								}
								r.removeFromReleasedBy(p);
								r.addToToken(p_);
							} catch (JavaSDMException sdme) {
							}
						}
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Matches a process that holds nothing and is blocked by some resource r, then removes that
	 * one blocks link.
	 */
	public void ignoreRule() {
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_9 = iteratorOfProcesses();
		while (b0 && sdm_it_9.hasNext()) {
			try {
				Process p = (Process) sdm_it_9.next();
				// A process with any held resource fails here, and the outer catch moves straight
				// to the next process.
				JavaSDM.ensure(p.sizeOfHolds() == 0);
				Iterator sdm_it_10 = p.iteratorOfBlockedBy();
				while (b0 && sdm_it_10.hasNext()) {
					try {
						Resource r = (Resource) sdm_it_10.next();
						if (logger.isDebugEnabled()) {
							logger.debug("ignoreRule: pm: " + System.nanoTime());
						}
						r.removeFromBlocks(p);
						b0 = false;
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Matches a chain of next links from p to p_i to p_j, all three distinct; p_i is removed and p
	 * is linked directly to p_j.
	 */
	public void killRule() {
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_11 = iteratorOfProcesses();
		while (b0 && sdm_it_11.hasNext()) {
			try {
				Process p = (Process) sdm_it_11.next();
				Iterator sdm_it_12 = p.iteratorOfNext();
				while (b0 && sdm_it_12.hasNext()) {
					try {
						Process p_i = (Process) sdm_it_12.next();
						JavaSDM.ensure(!p.equals(p_i));
						Iterator sdm_it_13 = p_i.iteratorOfNext();
						while (b0 && sdm_it_13.hasNext()) {
							try {
								Process p_j = (Process) sdm_it_13.next();
								// Both inequalities are needed. Without the first, a two-step
								// cycle would link p to itself; without the second, a self-loop on
								// p_i would match.
								JavaSDM.ensure(
										!p.equals(p_j) && !p_i.equals(p_j));
								if (logger.isDebugEnabled()) {
									logger.debug("killRule: pm: "
											+ System.nanoTime());
								}
								p_i.removeYou();
								p.addToNext(p_j);
								b0 = false;
							} catch (JavaSDMException sdme) {
							}
						}
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Has no condition other than the existence of a process, so the first process returned by the
	 * iterator always gets one new resource as a token. An empty container leaves the loop without
	 * doing anything.
	 */
	public void mountRule() {
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_14 = iteratorOfProcesses();
		while (b0 && sdm_it_14.hasNext()) {
			try {
				Process p = (Process) sdm_it_14.next();
				if (logger.isDebugEnabled()) {
					logger.debug("mountRule: pm: " + System.nanoTime());
				}
				Resource r = new Resource();
				p.addToTokens(r);
				// Registering the resource puts it into the set that requestRule iterates and sets
				// its container to this.
				addToResources(r);
				b0 = false;
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Matches p_ with a distinct next process p_i and inserts a new process between them: the p_
	 * to p_i link is removed, and p_j is linked as p_i's previous and p_'s next.
	 */
	public void newRule() {
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_15 = iteratorOfProcesses();
		while (b0 && sdm_it_15.hasNext()) {
			try {
				Process p_ = (Process) sdm_it_15.next();
				Iterator sdm_it_16 = p_.iteratorOfNext();
				while (b0 && sdm_it_16.hasNext()) {
					try {
						Process p_i = (Process) sdm_it_16.next();
						JavaSDM.ensure(!p_.equals(p_i));
						if (logger.isDebugEnabled()) {
							logger.debug("newRule: pm: " + System.nanoTime());
						}
						p_.removeFromNext(p_i);
						Process p_j = new Process();
						p_i.addToPrevious(p_j);
						p_.addToNext(p_j);
						// Without this call the new process would be linked to its neighbours but
						// never returned by iteratorOfProcesses, so no later rule could match it.
						addToProcesses(p_j);
						b0 = false;
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Matches p holding a resource r as token that p does not request, plus a distinct next
	 * process p_; the token moves from p to p_.
	 */
	public void passRule() {
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_17 = iteratorOfProcesses();
		while (b0 && sdm_it_17.hasNext()) {
			try {
				Process p = (Process) sdm_it_17.next();
				Iterator sdm_it_18 = p.iteratorOfNext();
				while (b0 && sdm_it_18.hasNext()) {
					try {
						Process p_ = (Process) sdm_it_18.next();
						JavaSDM.ensure(!p.equals(p_));
						Iterator sdm_it_19 = p.iteratorOfTokens();
						while (b0 && sdm_it_19.hasNext()) {
							try {
								Resource r = (Resource) sdm_it_19.next();
								JavaSDM.ensure(!p.hasInRequests(r));
								if (logger.isDebugEnabled()) {
									logger.debug("passRule: pm: "
											+ System.nanoTime());
								}
								r.removeFromToken(p);
								r.addToToken(p_);
								b0 = false;
							} catch (JavaSDMException sdme) {
							}
						}
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Matches a process with no requests that holds a resource r; r moves p from heldBy to
	 * releasedBy.
	 */
	public void releaseRule() {
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_20 = iteratorOfProcesses();
		while (b0 && sdm_it_20.hasNext()) {
			try {
				Process p = (Process) sdm_it_20.next();
				// A process with any pending request is skipped as a whole, before its held
				// resources are looked at.
				JavaSDM.ensure(p.sizeOfRequests() == 0);
				Iterator sdm_it_21 = p.iteratorOfHolds();
				while (b0 && sdm_it_21.hasNext()) {
					try {
						Resource r = (Resource) sdm_it_21.next();
						if (logger.isDebugEnabled()) {
							logger.debug("releaseRule: pm: " + System.nanoTime());
						}
						r.removeFromHeldBy(p);
						r.addToReleasedBy(p);
						b0 = false;
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Same conditions as releaseRule without the stop flag, so every held resource of every
	 * process without requests is released in one call.
	 */
	public void releaseRulePar() {
		// apply the rule to every match
		Iterator sdm_it_22 = iteratorOfProcesses();
		while (sdm_it_22.hasNext()) {
			try {
				Process p = (Process) sdm_it_22.next();
				JavaSDM.ensure(p.sizeOfRequests() == 0);
				Iterator sdm_it_23 = p.iteratorOfHolds();
				while (sdm_it_23.hasNext()) {
					try {
						Resource r = (Resource) sdm_it_23.next();
						if (logger.isDebugEnabled()) {
							logger.debug(
									"releaseRulePar: pm: " + System.nanoTime());
						}
						r.removeFromHeldBy(p);
						r.addToReleasedBy(p);
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Matches p requesting r while another process p_i holds r and also holds a different resource
	 * r_i; p_i then releases r.
	 */
	public void releaseStarRule() {
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_24 = iteratorOfProcesses();
		while (b0 && sdm_it_24.hasNext()) {
			try {
				Process p = (Process) sdm_it_24.next();
				Iterator sdm_it_25 = p.iteratorOfRequests();
				while (b0 && sdm_it_25.hasNext()) {
					try {
						Resource r = (Resource) sdm_it_25.next();
						Iterator sdm_it_26 = r.iteratorOfHeldBy();
						while (b0 && sdm_it_26.hasNext()) {
							try {
								Process p_i = (Process) sdm_it_26.next();
								JavaSDM.ensure(!p.equals(p_i));
								Iterator sdm_it_27 = p_i.iteratorOfHolds();
								while (b0 && sdm_it_27.hasNext()) {
									try {
										Resource r_i = (Resource) sdm_it_27
												.next();
										JavaSDM.ensure(!r.equals(r_i));
										if (logger.isDebugEnabled()) {
											logger.debug(
													"releaseStarRule: pm: "
															+ System.nanoTime());
										}
										r.removeFromHeldBy(p_i);
										r.addToReleasedBy(p_i);
										b0 = false;
									} catch (JavaSDMException sdme) {
									}
								}
							} catch (JavaSDMException sdme) {
							}
						}
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * b0 has the opposite sense here: the loops run while it is false, and true means a match has
	 * been applied. The outer loop walks the container's resources and the inner loop its
	 * processes.
	 */
	public void requestRule() {
		// apply the rule to the first match only
		boolean b0 = false;
		Iterator sdm_it_28 = iteratorOfResources();
		while (!b0 && sdm_it_28.hasNext()) {
			try {
				Resource r = (Resource) sdm_it_28.next();
				Iterator sdm_it_29 = iteratorOfProcesses();
				while (!b0 && sdm_it_29.hasNext()) {
					try {
						Process p = (Process) sdm_it_29.next();
						// A candidate pair needs p to be neither requesting r already nor holding
						// it.
						JavaSDM.ensure(!p.hasInRequests(r));
						JavaSDM.ensure(!r.hasInHeldBy(p));
						// only match if the process requests no other resource
						try {
							// From here b0 is reused as a flag meaning that p requests some
							// resource other than r.
							b0 = false;
							Iterator sdm_it_30 = p.iteratorOfRequests();
							while (!b0 && sdm_it_30.hasNext()) {
								try {
									Resource r_ = (Resource) sdm_it_30.next();
									JavaSDM.ensure(!r.equals(r_));
									b0 = true;
								} catch (JavaSDMException sdme) {
								}
							}
						} catch (JavaSDMException sdme) {
							b0 = false;
						}
						// After the flip, b0 is true only if no other request was found. Example:
						// p requests r2 and r is r1, so the inner loop sets b0 true, the flip
						// makes it false, ensure throws, and b0 stays false so the search goes on.
						b0 = !b0;
						JavaSDM.ensure(b0);
						// Reset before the rewrite, so a failure in addToRequests leaves the loops
						// running; setting b0 true afterwards ends them.
						b0 = false;
						if (logger.isDebugEnabled()) {
							logger.debug(
									"requestRule: pm: " + System.nanoTime());
						}
						p.addToRequests(r);
						b0 = true;
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Matches the first process holding a resource r as token that it does not yet request, and
	 * adds r to its requests.
	 */
	public void requestSimpleRule() {
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_31 = iteratorOfProcesses();
		while (b0 && sdm_it_31.hasNext()) {
			try {
				Process p = (Process) sdm_it_31.next();
				Iterator sdm_it_32 = p.iteratorOfTokens();
				while (b0 && sdm_it_32.hasNext()) {
					try {
						Resource r = (Resource) sdm_it_32.next();
						JavaSDM.ensure(!p.hasInRequests(r));
						if (logger.isDebugEnabled()) {
							logger.debug("requestSimpleRule: pm: "
									+ System.nanoTime());
						}
						p.addToRequests(r);
						b0 = false;
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Adds a request for every token that its holder does not already request, across all
	 * processes.
	 */
	public void requestSimpleRulePar() {
		// apply the rule to every match
		Iterator sdm_it_33 = iteratorOfProcesses();
		while (sdm_it_33.hasNext()) {
			try {
				Process p = (Process) sdm_it_33.next();
				Iterator sdm_it_34 = p.iteratorOfTokens();
				while (sdm_it_34.hasNext()) {
					try {
						Resource r = (Resource) sdm_it_34.next();
						JavaSDM.ensure(!p.hasInRequests(r));
						if (logger.isDebugEnabled()) {
							logger.debug("requestSimpleRulePar: pm: "
									+ System.nanoTime());
						}
						p.addToRequests(r);
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Matches p holding r, a distinct previous process p_i holding a different resource r_i, and p
	 * not already requesting r_i; p then requests r_i.
	 */
	public void requestStarRule() {
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_35 = iteratorOfProcesses();
		while (b0 && sdm_it_35.hasNext()) {
			try {
				Process p = (Process) sdm_it_35.next();
				Iterator sdm_it_36 = p.iteratorOfHolds();
				while (b0 && sdm_it_36.hasNext()) {
					try {
						Resource r = (Resource) sdm_it_36.next();
						Iterator sdm_it_37 = p.iteratorOfPrevious();
						while (b0 && sdm_it_37.hasNext()) {
							try {
								Process p_i = (Process) sdm_it_37.next();
								JavaSDM.ensure(!p.equals(p_i));
								Iterator sdm_it_38 = p_i.iteratorOfHolds();
								while (b0 && sdm_it_38.hasNext()) {
									try {
										Resource r_i = (Resource) sdm_it_38
												.next();
										JavaSDM.ensure(!r.equals(r_i));
										JavaSDM.ensure(!p.hasInRequests(r_i));
										if (logger.isDebugEnabled()) {
											logger.debug(
													"requestStarRule: pm: "
															+ System.nanoTime());
										}
										p.addToRequests(r_i);
										b0 = false;
									} catch (JavaSDMException sdme) {
									}
								}
							} catch (JavaSDMException sdme) {
							}
						}
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Matches p requesting a resource r for which p is a token; the token link and the request are
	 * removed and p becomes a holder of r.
	 */
	public void takeRule() {
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_39 = iteratorOfProcesses();
		while (b0 && sdm_it_39.hasNext()) {
			try {
				Process p = (Process) sdm_it_39.next();
				Iterator sdm_it_40 = p.iteratorOfRequests();
				while (b0 && sdm_it_40.hasNext()) {
					try {
						Resource r = (Resource) sdm_it_40.next();
						JavaSDM.ensure(r.hasInToken(p));
						if (logger.isDebugEnabled()) {
							logger.debug("takeRule: pm: " + System.nanoTime());
						}
						r.removeFromToken(p);
						p.removeFromRequests(r);
						r.addToHeldBy(p);
						b0 = false;
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Applies the same match and rewrite as takeRule and returns the resource involved.
	 */
	public Resource takeRulePP() {
		Resource r = null;
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_41 = iteratorOfProcesses();
		while (b0 && sdm_it_41.hasNext()) {
			try {
				Process p = (Process) sdm_it_41.next();
				Iterator sdm_it_42 = p.iteratorOfRequests();
				while (b0 && sdm_it_42.hasNext()) {
					try {
						// r is assigned before the token check, so the returned value is the last
						// candidate examined; it is null only when no process has any request.
						r = (Resource) sdm_it_42.next();
						JavaSDM.ensure(r.hasInToken(p));
						if (logger.isDebugEnabled()) {
							logger.debug("takeRulePP: pm: " + System.nanoTime());
						}
						p.removeFromRequests(r);
						r.removeFromToken(p);
						r.addToHeldBy(p);
						b0 = false;
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
		return r;
	}

	/**
	 * Performs the take rewrite for every request whose process is also a token of the resource.
	 */
	public void takeRulePar() {
		// apply the rule to every match
		Iterator sdm_it_43 = iteratorOfProcesses();
		while (sdm_it_43.hasNext()) {
			try {
				Process p = (Process) sdm_it_43.next();
				Iterator sdm_it_44 = p.iteratorOfRequests();
				while (sdm_it_44.hasNext()) {
					try {
						Resource r = (Resource) sdm_it_44.next();
						JavaSDM.ensure(r.hasInToken(p));
						if (logger.isDebugEnabled()) {
							logger.debug("takeRulePar: pm: " + System.nanoTime());
						}
						p.removeFromRequests(r);
						r.removeFromToken(p);
						r.addToHeldBy(p);
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Matches p holding a resource r that also blocks p; r drops p from heldBy and blocks and adds
	 * it to releasedBy.
	 */
	public void unlockRule() {
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_45 = iteratorOfProcesses();
		while (b0 && sdm_it_45.hasNext()) {
			try {
				Process p = (Process) sdm_it_45.next();
				Iterator sdm_it_46 = p.iteratorOfHolds();
				while (b0 && sdm_it_46.hasNext()) {
					try {
						Resource r = (Resource) sdm_it_46.next();
						JavaSDM.ensure(r.hasInBlocks(p));
						if (logger.isDebugEnabled()) {
							logger.debug("unlockRule: pm: " + System.nanoTime());
						}
						r.removeFromHeldBy(p);
						r.removeFromBlocks(p);
						r.addToReleasedBy(p);
						b0 = false;
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * The only condition is that some process has a token, so the first such resource is removed
	 * through its own removeYou.
	 */
	public void unmountRule() {
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_47 = iteratorOfProcesses();
		while (b0 && sdm_it_47.hasNext()) {
			try {
				Process p = (Process) sdm_it_47.next();
				Iterator sdm_it_48 = p.iteratorOfTokens();
				while (b0 && sdm_it_48.hasNext()) {
					try {
						Resource r = (Resource) sdm_it_48.next();
						if (logger.isDebugEnabled()) {
							logger.debug(
									"unmountRule: pm: " + System.nanoTime());
						}
						r.removeYou();
						b0 = false;
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Matches p holding r and blocked by a different r_i, with r requested by a process p_j other
	 * than p; the block from r_i moves from p to p_j.
	 */
	public void waitingRule() {
		// apply the rule to the first match only
		boolean b0 = true;
		Iterator sdm_it_49 = iteratorOfProcesses();
		while (b0 && sdm_it_49.hasNext()) {
			try {
				Process p = (Process) sdm_it_49.next();
				Iterator sdm_it_50 = p.iteratorOfHolds();
				while (b0 && sdm_it_50.hasNext()) {
					try {
						Resource r = (Resource) sdm_it_50.next();
						Iterator sdm_it_51 = p.iteratorOfBlockedBy();
						while (b0 && sdm_it_51.hasNext()) {
							try {
								Resource r_i = (Resource) sdm_it_51.next();
								JavaSDM.ensure(!r.equals(r_i));
								Iterator sdm_it_52 = r.iteratorOfRequestedBy();
								while (b0 && sdm_it_52.hasNext()) {
									try {
										Process p_j = (Process) sdm_it_52
												.next();
										JavaSDM.ensure(!p.equals(p_j));
										if (logger.isDebugEnabled()) {
											logger.debug(
													"waitingRule: pm: "
															+ System.nanoTime());
										}
										r_i.removeFromBlocks(p);
										r_i.addToBlocks(p_j);
										b0 = false;
									} catch (JavaSDMException sdme) {
									}
								}
							} catch (JavaSDMException sdme) {
							}
						}
					} catch (JavaSDMException sdme) {
					}
				}
			} catch (JavaSDMException sdme) {
			}
		}
	}

	/**
	 * Detaches every process and then every resource through the remove methods, so each member's
	 * container link is cleared and later rules find nothing to match.
	 */
	public void removeYou() {
		removeAllFromProcesses();
		removeAllFromResources();
	}
}
