package unnamed;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import MilaLia.MilaLiaMIDlet;

/** Fills the text box, or the text field of the form, on the display and chooses one of its commands, as the user does. */
final class FormInput {

	static void answer(String text, String label) throws Exception {
		Displayable form = Display.getDisplay(MilaLiaMIDlet.instance).getCurrent();
		if (form instanceof TextBox) {
			((TextBox) form).setString(text);
		} else {
			((TextField) ((Form) form).get(0)).setString(text);
		}
		// MIDP gives no public way to a screen's commands; MicroEmulator keeps them package-private.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		Vector list = (Vector) commands.invoke(form);
		for (int i = 0; i < list.size(); i++) {
			Command command = (Command) list.elementAt(i);
			if (command.getLabel().equals(label)) {
				((CommandListener) listener.invoke(form)).commandAction(command, form);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + form.getTitle());
	}

	static boolean shown() {
		return Display.getDisplay(MilaLiaMIDlet.instance).getCurrent() instanceof Form;
	}
}
