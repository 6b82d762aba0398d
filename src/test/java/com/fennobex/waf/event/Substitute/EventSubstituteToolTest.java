/*
 * Saves an EchoEvent as XML, replays it through its action with a profile read from the env
 * folder, then saves the reply and reads it back; the tool works in fixed folders under
 * target/substitute, which are created first.
 */
package com.fennobex.waf.event.Substitute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.fennobex.test.waf.EchoEvent;
import com.fennobex.util.SerializUtil;
import com.fennobex.waf.security.Profile;

public class EventSubstituteToolTest {
	@Test
	public void savedEventReplaysThroughItsActionWithTheSavedProfileAndTheLocator() throws Exception {
		new File("target/substitute/event").mkdirs();
		new File("target/substitute/response").mkdirs();
		new File("target/substitute/env").mkdirs();
		Profile user = new Profile();
		user.setUserNo("u7");
		// This saved profile is what the replay puts into both the state machine and the thread
		// resources, so EchoAction reports u7 twice.
		SerializUtil.saveToFileAsXml(user, "target/substitute/env/profile.xml");

		EventSubstituteTool tool = EventSubstituteTool.getInstance();
		EchoEvent ev = new EchoEvent();
		ev.setText("hi");
		tool.SaveEvent(ev);
		// Events are stored under their class name with an .xml suffix.
		assertTrue(new File("target/substitute/event/" + EchoEvent.class.getName() + ".xml").isFile());

		EchoEvent.Reply reply = (EchoEvent.Reply) tool.processEvent(EchoEvent.class);
		assertEquals("hi u7 u7 DefaultServiceLocator", reply.getText());
		tool.SaveResponse(reply);
		// Replies are read back by the file name built from the reply class name.
		assertEquals("hi u7 u7 DefaultServiceLocator", ((EchoEvent.Reply) tool.ReadResponse(EchoEvent.Reply.class.getName() + ".xml")).getText());
	}
}
