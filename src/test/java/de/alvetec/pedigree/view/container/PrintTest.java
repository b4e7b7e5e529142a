/*
 * Prints a one-person pedigree through the Print menu item and the system print dialog, then polls
 * up to 100 times at 200 ms, about 20 seconds, until the PDF folder in the user's home holds
 * exactly one more file than before.
 */
package de.alvetec.pedigree.view.container;

import static de.alvetec.pedigree.view.container.FileJobsTest.*;
import static org.junit.Assert.*;

import de.alvetec.pedigree.Dialogs;
import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Gender;

import java.io.File;

import org.junit.Test;

/** Printing through the system's print service; needs the printer of stubs/printer.sh. */
public class PrintTest {

	@Test
	public void printWritesOnePageThroughThePrintService() throws Exception {
		PedigreeFrame f = newFrame();
		place(f, "Printed", Gender.FEMALE, 1, 1);
		File out = new File(System.getProperty("user.home"), "PDF");
		int before = out.exists() ? out.list().length : 0;
		Thread t = Dialogs.answer("Print", d -> Dialogs.click(d, "Print"));
		clickMenu(f, "Pedigree", Strings.get("menu_item_print"));
		t.join();
		for (int i = 0; i < 100 && (!out.exists() || out.list().length == before); i++) Thread.sleep(200);
		assertEquals(before + 1, out.list().length);
	}
}
