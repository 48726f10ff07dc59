/*
 * Runs the console harness with a launch invite link and two scripted channel calls, each given as
 * a line with a channel and then a method, and checks the printed transcript.
 */
package com.mivevel.flutterapp;

import static org.junit.Assert.assertEquals;

import dart.DartConsole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void startAnswersChannelCallsThroughMainActivity() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DartConsole.run("inviteapp://share/sales/1", new BufferedReader(new StringReader(
        "com.mivevel.flutterapp/platform getAppVersion\ncom.mivevel/invite_links getInitialLink\n")), new PrintStream(out, true));

    // The pushed invite link prints first, as a line starting with "dart", followed by each call's
    // reply in input order.
    assertEquals("dart com.mivevel/invite_links onInviteLink inviteapp://share/sales/1\n"
        + "reply 1.0.0\n"
        + "reply inviteapp://share/sales/1\n", out.toString());
  }
}
