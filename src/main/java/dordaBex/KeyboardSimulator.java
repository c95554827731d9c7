package dordaBex;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;

import org.openqa.selenium.Keys;

/**
 * Sends keystrokes through java.awt.Robot. Literal text is pasted through the system clipboard
 * instead of being typed.
 */
public class KeyboardSimulator 
{
	static int KEYEVENTF_EXTENDEDKEY = 1;
	static int KEYEVENTF_KEYUP = 2;
	static void keybd_event(byte bVk, byte bScan, int dwFlags, int dwExtraInfo)
	{
	}

	
	// simulate a key down action
	public static void KeyDown(Keys vKey)
	{
		keybd_event(ParseKey(vKey),(byte) 0,0,0);
	}

	// simulate a key up action
	public static void KeyUp(Keys vKey)
	{
		keybd_event(ParseKey(vKey), (byte) 0,KEYEVENTF_KEYUP,0);
	}

	// simulate a key press and key release
	public static void KeyPress(Keys vKey)
	{
		KeyDown(vKey);
		KeyUp(vKey);
	}


	/**
	 * Null or empty input does nothing and returns true. Text wrapped in <"..."> is pasted as-is.
	 * Anything else is split on '+', each key is pressed in order, and then each is released in
	 * the same order.
	 */
	public static boolean SimulateStandardShortcut(String Shortcut) throws AWTException
	{
		boolean resRet =  true;
		 if(Shortcut!= null && !Shortcut.equalsIgnoreCase(""))
		 {
			 Robot r = new Robot();
			 String text = Shortcut;
			 
			 // Input without the quote markers and without '+' is wrapped, so it is pasted as
			 // text. A lone key name such as "enter" is therefore pasted as the word, not pressed.
			 if(!text.startsWith("<\"") && !text.contains("+"))
				 text = "<\""+text+"\">";
			 String cadena = "";
			 String inicio = "<" + "\"";
			 String fin = "";
			         
			 String last_chars = text.substring(text.length() - 2, text.length()); //Last 2 chars
			 String first_chars = text.substring(0, 2); //First 2 chars
			         
			 fin = "\"" + ">";
			 // Comprobar extremos
			         
			 if (first_chars.equalsIgnoreCase(inicio) && last_chars.equalsIgnoreCase(fin))
			 {
				 // Strips the two-character marker from each end, so <"abc"> becomes abc.
				 cadena = text.substring(2, text.length() - 2);
			     System.out.println("String: "+cadena);
				 StringSelection stringSelection = new StringSelection(cadena);
				 Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				 // Replaces whatever the system clipboard held before.
				 clipboard.setContents(stringSelection, null);
				// paste the string using robot
				r.keyPress(KeyEvent.VK_CONTROL);
				r.keyPress(KeyEvent.VK_V);
				r.keyRelease(KeyEvent.VK_V);
				r.keyRelease(KeyEvent.VK_CONTROL);
			 }
			 else //for non string sentences
			 {
				 // '+' is a regex metacharacter, so it is escaped. Tokens are not trimmed, so
				 // "ctrl + c" yields " c", which matches no key.
				 String[] command = Shortcut.split("\\+");
				 //Press/Keydown to the keys of the shortcut by order
				 for (int i=0; i<command.length; i++){
		    			System.out.println("Press "+command[i]);
		    			// Each token overwrites the result, so the return value reflects only the
		    			// last token.
		    			resRet = HandleCommand(command[i]);
				 }

				 //Realease/KeyUp to the keys of the shortcut by order
				 for (int i=0; i<command.length; i++){
		    			System.out.println("Release "+command[i]);
		    			ReleaseKeyPressed(command[i]);    			
				 }
			 }
		 }	    
		 return resRet;
	}
	
	
	
	/**
	 * ALT, SHIFT and CONTROL have fixed codes. Every other key falls back to its enum ordinal,
	 * narrowed to a byte.
	 */
	static byte  ParseKey(Keys vKey)
	{
		switch(vKey)
		{
			case ALT:
				return 0x12;
			case SHIFT:
				return 0x10;
			case CONTROL:
				return 0x11;
			default:
				return (byte) vKey.ordinal();
		}
	}

	/**
	 * Names not listed are ignored. Its key list must match HandleCommand, or a pressed key stays
	 * down.
	 */
	public static void ReleaseKeyPressed(String command) throws AWTException
	 {
		 Robot r = new Robot();
		 switch (command.toLowerCase()){
			case "win": r.keyRelease(KeyEvent.VK_WINDOWS); break;
			case "ctrl": r.keyRelease(KeyEvent.VK_CONTROL); break;
			case "tab": r.keyRelease(KeyEvent.VK_TAB); break;
			case "enter": r.keyRelease(KeyEvent.VK_ENTER); break;
			case "esc": r.keyRelease(KeyEvent.VK_ESCAPE); break;
			case "shift": r.keyRelease(KeyEvent.VK_SHIFT); break;
			case "space": r.keyRelease(KeyEvent.VK_SPACE); break;
			case "delete": r.keyRelease(KeyEvent.VK_DELETE); break;
			case "home": r.keyRelease(KeyEvent.VK_HOME); break;
			case "end": r.keyRelease(KeyEvent.VK_END); break;
			case "alt": r.keyRelease(KeyEvent.VK_ALT); break;
			case "control": r.keyRelease(KeyEvent.VK_CONTROL); break;
			case "insert": r.keyRelease(KeyEvent.VK_INSERT); break;
			case "f1": r.keyRelease(KeyEvent.VK_F1); break;
			case "f2": r.keyRelease(KeyEvent.VK_F2); break;
			case "f3": r.keyRelease(KeyEvent.VK_F3); break;
			case "f4": r.keyRelease(KeyEvent.VK_F4); break;
			case "f5": r.keyRelease(KeyEvent.VK_F5); break;
			case "f6": r.keyRelease(KeyEvent.VK_F6); break;
			case "f7": r.keyRelease(KeyEvent.VK_F7); break;
			case "f8": r.keyRelease(KeyEvent.VK_F8); break;
			case "f9": r.keyRelease(KeyEvent.VK_F9); break;
			case "f10": r.keyRelease(KeyEvent.VK_F10); break;
			case "f11": r.keyRelease(KeyEvent.VK_F11); break;
			case "f12": r.keyRelease(KeyEvent.VK_F12); break;
			case "arrow_down": r.keyRelease(KeyEvent.VK_DOWN); break;
			case "arrow_left": r.keyRelease(KeyEvent.VK_LEFT); break;
			case "arrow_right": r.keyRelease(KeyEvent.VK_RIGHT); break;
			case "arrow_up": r.keyRelease(KeyEvent.VK_UP); break;
			case "backspace": r.keyRelease(KeyEvent.VK_BACK_SPACE); break;
			case "a": r.keyRelease(KeyEvent.VK_A); break;
			case "b": r.keyRelease(KeyEvent.VK_B); break;
			case "c": r.keyRelease(KeyEvent.VK_C); break;
			case "d": r.keyRelease(KeyEvent.VK_D); break;
			case "e": r.keyRelease(KeyEvent.VK_E); break;
			case "f": r.keyRelease(KeyEvent.VK_F); break;
			case "g": r.keyRelease(KeyEvent.VK_G); break;
			case "h": r.keyRelease(KeyEvent.VK_H); break;
			case "i": r.keyRelease(KeyEvent.VK_I); break;
			case "j": r.keyRelease(KeyEvent.VK_J); break;
			case "k": r.keyRelease(KeyEvent.VK_K); break;
			case "l": r.keyRelease(KeyEvent.VK_L); break;
			case "m": r.keyRelease(KeyEvent.VK_M); break;
			case "n": r.keyRelease(KeyEvent.VK_N); break;
			case "o": r.keyRelease(KeyEvent.VK_O); break;
			case "p": r.keyRelease(KeyEvent.VK_P); break;
			case "q": r.keyRelease(KeyEvent.VK_Q); break;
			case "r": r.keyRelease(KeyEvent.VK_R); break;
			case "s": r.keyRelease(KeyEvent.VK_S); break;
			case "t": r.keyRelease(KeyEvent.VK_T); break;
			case "u": r.keyRelease(KeyEvent.VK_U); break;
			case "v": r.keyRelease(KeyEvent.VK_V); break;
			case "w": r.keyRelease(KeyEvent.VK_W); break;
			case "x": r.keyRelease(KeyEvent.VK_X); break;
			case "y": r.keyRelease(KeyEvent.VK_Y); break;
			case "z": r.keyRelease(KeyEvent.VK_Z); break;
			case "0": r.keyRelease(KeyEvent.VK_0); break;
			case "1": r.keyRelease(KeyEvent.VK_1); break;
			case "2": r.keyRelease(KeyEvent.VK_2); break;
			case "3": r.keyRelease(KeyEvent.VK_3); break;
			case "4": r.keyRelease(KeyEvent.VK_4); break;
			case "5": r.keyRelease(KeyEvent.VK_5); break;
			case "6": r.keyRelease(KeyEvent.VK_6); break;
			case "7": r.keyRelease(KeyEvent.VK_7); break;
			case "8": r.keyRelease(KeyEvent.VK_8); break;
			case "9": r.keyRelease(KeyEvent.VK_9); break;
			default: break;
		 }
	 }
	 
 	/**
 	 * Presses the named key, matched case-insensitively. It returns false, without pressing
 	 * anything, for an unknown name. "ctrl" and "control" press the same key.
 	 */
 	public static boolean HandleCommand(String command) throws AWTException
 	{
 		boolean bRet = true;
 		Robot r = new Robot();
 		switch (command.toLowerCase())
 		{
 			case "win": r.keyPress(KeyEvent.VK_WINDOWS); break;
 			case "ctrl": r.keyPress(KeyEvent.VK_CONTROL); break;
 			case "tab": r.keyPress(KeyEvent.VK_TAB); break;
 			case "enter": r.keyPress(KeyEvent.VK_ENTER); break;
 			case "esc": r.keyPress(KeyEvent.VK_ESCAPE); break;
 			case "shift": r.keyPress(KeyEvent.VK_SHIFT); break;
 			case "space": r.keyPress(KeyEvent.VK_SPACE); break;
 			case "delete": r.keyPress(KeyEvent.VK_DELETE); break;
 			case "home": r.keyPress(KeyEvent.VK_HOME); break;
 			case "end": r.keyPress(KeyEvent.VK_END); break;
 			case "alt": r.keyPress(KeyEvent.VK_ALT); break;
 			case "control": r.keyPress(KeyEvent.VK_CONTROL); break;
 			case "insert": r.keyPress(KeyEvent.VK_INSERT); break;
 			case "f1": r.keyPress(KeyEvent.VK_F1); break;
 			case "f2": r.keyPress(KeyEvent.VK_F2); break;
 			case "f3": r.keyPress(KeyEvent.VK_F3); break;
 			case "f4": r.keyPress(KeyEvent.VK_F4); break;
 			case "f5": r.keyPress(KeyEvent.VK_F5); break;
 			case "f6": r.keyPress(KeyEvent.VK_F6); break;
 			case "f7": r.keyPress(KeyEvent.VK_F7); break;
 			case "f8": r.keyPress(KeyEvent.VK_F8); break;
 			case "f9": r.keyPress(KeyEvent.VK_F9); break;
 			case "f10": r.keyPress(KeyEvent.VK_F10); break;
 			case "f11": r.keyPress(KeyEvent.VK_F11); break;
 			case "f12": r.keyPress(KeyEvent.VK_F12); break;
 			case "arrow_down": r.keyPress(KeyEvent.VK_DOWN); break;
 			case "arrow_left": r.keyPress(KeyEvent.VK_LEFT); break;
 			case "arrow_right": r.keyPress(KeyEvent.VK_RIGHT); break;
 			case "arrow_up": r.keyPress(KeyEvent.VK_UP); break;
 			case "backspace": r.keyPress(KeyEvent.VK_BACK_SPACE); break;
 			case "a": r.keyPress(KeyEvent.VK_A); break;
 			case "b": r.keyPress(KeyEvent.VK_B); break;
 			case "c": r.keyPress(KeyEvent.VK_C); break;
 			case "d": r.keyPress(KeyEvent.VK_D); break;
 			case "e": r.keyPress(KeyEvent.VK_E); break;
 			case "f": r.keyPress(KeyEvent.VK_F); break;
 			case "g": r.keyPress(KeyEvent.VK_G); break;
 			case "h": r.keyPress(KeyEvent.VK_H); break;
 			case "i": r.keyPress(KeyEvent.VK_I); break;
 			case "j": r.keyPress(KeyEvent.VK_J); break;
 			case "k": r.keyPress(KeyEvent.VK_K); break;
 			case "l": r.keyPress(KeyEvent.VK_L); break;
 			case "m": r.keyPress(KeyEvent.VK_M); break;
 			case "n": r.keyPress(KeyEvent.VK_N); break;
 			case "o": r.keyPress(KeyEvent.VK_O); break;
 			case "p": r.keyPress(KeyEvent.VK_P); break;
 			case "q": r.keyPress(KeyEvent.VK_Q); break;
 			case "r": r.keyPress(KeyEvent.VK_R); break;
 			case "s": r.keyPress(KeyEvent.VK_S); break;
 			case "t": r.keyPress(KeyEvent.VK_T); break;
 			case "u": r.keyPress(KeyEvent.VK_U); break;
 			case "v": r.keyPress(KeyEvent.VK_V); break;
 			case "w": r.keyPress(KeyEvent.VK_W); break;
 			case "x": r.keyPress(KeyEvent.VK_X); break;
 			case "y": r.keyPress(KeyEvent.VK_Y); break;
 			case "z": r.keyPress(KeyEvent.VK_Z); break;
 			case "0": r.keyPress(KeyEvent.VK_0); break;
 			case "1": r.keyPress(KeyEvent.VK_1); break;
 			case "2": r.keyPress(KeyEvent.VK_2); break;
 			case "3": r.keyPress(KeyEvent.VK_3); break;
 			case "4": r.keyPress(KeyEvent.VK_4); break;
 			case "5": r.keyPress(KeyEvent.VK_5); break;
 			case "6": r.keyPress(KeyEvent.VK_6); break;
 			case "7": r.keyPress(KeyEvent.VK_7); break;
 			case "8": r.keyPress(KeyEvent.VK_8); break;
 			case "9": r.keyPress(KeyEvent.VK_9); break;
 			default: bRet = false;
 		}
 		return bRet;
 	}

}
