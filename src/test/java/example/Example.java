package example;

import many.Container;
import many.Process;

import org.apache.log4j.BasicConfigurator;

/**
 * A caller's run of the library: a ring of two processes in a Container, then a few rules in turn,
 * printing the model after each. BasicConfigurator turns log4j's debug output on, so each rule
 * that matches also prints its "<rule>: pm: <nanos>" line.
 */
public class Example {
	public static void main(String[] args) {
		BasicConfigurator.configure();
		Container container = new Container();
		Process first = new Process();
		Process second = new Process();
		first.addToNext(second);
		second.addToNext(first);
		container.addToProcesses(first);
		container.addToProcesses(second);
		show("a ring of two processes", container, first);
		container.newRule();
		show("newRule", container, first);
		container.mountRule();
		show("mountRule", container, first);
		container.requestSimpleRule();
		show("requestSimpleRule", container, first);
		container.takeRule();
		show("takeRule", container, first);
		container.releaseRule();
		show("releaseRule", container, first);
		container.giveRule();
		show("giveRule", container, first);
		container.passRule();
		show("passRule", container, first);
	}

	/** Prints the container's sizes, then each process in ring order from first. */
	private static void show(String step, Container container, Process first) {
		System.out.println("after " + step + ": " + container.sizeOfProcesses() + " processes, "
				+ container.sizeOfResources() + " resources");
		Process process = first;
		int position = 1;
		do {
			System.out.println("  process " + position + ": tokens " + process.sizeOfTokens()
					+ ", requests " + process.sizeOfRequests() + ", holds " + process.sizeOfHolds()
					+ ", releases " + process.sizeOfReleases());
			process = (Process) process.iteratorOfNext().next();
			position++;
		} while (process != first);
	}
}
