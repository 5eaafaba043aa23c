/*
 * Checks the static memo list walked through Node: removing memos during a walk keeps the walk
 * going, new memos go at the end, and countMemos matches names by case.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The rules of the memo list that UserManager.sendMemos and the flush commands rest on.
 */
public class MemoListTest {
	@Test
	public void removingWhileWalkingKeepsTheWalkTheOrderAndTheCounts() {
		new Memo("Boss", "Ann", "first");
		new Memo("Boss", "Bob", "second");
		new Memo("Boss", "Ann", "third", 0);
		new Memo("Boss", "ann", "fourth");
		// Only first and third are counted; fourth is addressed to ann, which differs in case.
		assertEquals(2, Memo.countMemos("Ann"));
		// The list is static, so this count assumes no other memo was made earlier in the same
		// JVM.
		assertEquals(4, Node.getActive());

		int removed = 0;
		for (Memo memo = (Memo)Node.getFirst(); memo != null; memo = (Memo)memo.getNext()) {
			if (memo.getTo().equals("Ann")) {
				memo.remove();
				removed++;
			}
		}
		assertEquals(2, removed);
		assertEquals(2, Node.getActive());
		assertEquals(0, Memo.countMemos("Ann"));

		new Memo("Boss", "Cid", "fifth");
		StringBuffer texts = new StringBuffer();
		for (Memo memo = (Memo)Node.getFirst(); memo != null; memo = (Memo)memo.getNext()) {
			texts.append(memo.getText() + " ");
		}
		assertEquals("second fourth fifth ", texts.toString());

		// Removing the last node leaves the one before it at the end, and sixth is appended there.
		Node.getFirst().getNext().getNext().remove();
		assertNull(Node.getFirst().getNext().getNext());
		new Memo("Boss", "Dee", "sixth");
		assertEquals("sixth", ((Memo)Node.getFirst().getNext().getNext()).getText());
	}
}
