package ru.ralladex.client.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Chat, guild invitations, talks with characters, service messages, awards and levels. */
public class SocialJobsTest extends JobTest
{
    private void check(String screen, boolean expected, String... texts)
    {
        for (String t : texts) assertEquals(t + " in\n" + screen, expected, screen.contains(t));
    }

    private String chat(String... commands)
    {
        // The joined commands run as one script, and the returned screen is the one left after the
        // last command.
        return m_phone.run("wait 1000\npick id_location_bottomview_buttons_scrollview 0\n" + String.join("\n", commands));
    }

    @Test
    public void chatLinesReachTheirChannelsAndPrivateTalksOpenAndClose()
    {
        toLocation();
        String s = chat("tap id_chat_message_edit_send");
        check(s, true, "\"Blue Hawks\" | \"Welcome to Green Valley!\"");
        check(s, false, "\"Red Wolves\" |");
        s = m_phone.run("type id_chat_message_edit_message hello all\ntap id_chat_message_edit_send\n"
                + "tap id_chat_message_edit_yell\ntype id_chat_message_edit_message hey\ntap id_chat_message_edit_send");
        check(s, true, "\"Red Wolves\" | \"hello all\"", "\"Red Wolves\" | \"hey\"");
        // Switching to the guild channel shows its own list, without the local line.
        s = m_phone.run("tap id_chat_message_chattypes_guild\ntype id_chat_message_edit_message wardens\ntap id_chat_message_edit_send");
        check(s, true, "\"Red Wolves\" | \"wardens\"");
        check(s, false, "hello all");
        s = m_phone.run("tap id_chat_message_chattypes_private\ntype id_chat_message_edit_message psst\ntap id_chat_message_edit_send");
        // A private line with no member chosen is not sent: the text stays in the field.
        check(s, true, "GEditText \"psst\"");
        s = m_phone.run("tap id_chat_message_chattypes_common\ntap id_chat_users_chat_toggle\npick id_chat_members_list 0\ntap id_row_chat_member_info");
        // The info of the first member row gives the other union's full description.
        check(s, true, "#1 \"Grey Owls\"", "#2 \"Old Hermit\"", "\"Blue Hawks: 1 heroes, led by Bran of level 2, guild North Wardens, at Green Valley (9, 8)\"");
        s = m_phone.run("back\nlongpick id_chat_members_list 0");
        check(s, true, "\"Talk privately with Blue Hawks?\"");
        // After agreeing to a private talk, the same text goes out and shows under Blue Hawks.
        s = m_phone.run("tap =OK\ntype id_chat_message_edit_message psst\ntap id_chat_message_edit_send");
        check(s, true, "id_chat_current_member GTextView \"Blue Hawks\"", "#0 \"Red Wolves\" | \"psst\"");
        s = m_phone.run("tap id_chat_users_chat_toggle\nlongpick id_chat_members_list 0");
        check(s, true, "\"End the talk with Blue Hawks?\"");
        s = m_phone.run("tap =OK");
        // Ending the talk puts the channel back to local, with its earlier lines.
        check(s, true, "id_chat_message_chattypes_common ToggleButton \"local\" [x]", "\"hello all\"");
        check(m_phone.run("tap id_chat_exit"), false, "id_chat_messages_list");
    }

    @Test
    public void aGuildInvitesTheArrivingUnionAndYesJoinsIt()
    {
        logIn("alice", "secret1");
        // Row 1 of the union list enters with Grey Owls, the union the invitation is aimed at.
        String s = m_phone.run("pick id_vert_list_actions 1\nwait 1000");
        check(s, true, "\"Blue Hawks invites Grey Owls to the guild North Wardens. Join?\"", "toast: \"Blue Hawks: Grey Owls, the wardens could use you\"");
        s = m_phone.run("tap =Yes");
        check(s, true, "\"Grey Owls joined the guild North Wardens\"");
        m_phone.run("back");
        s = chat("tap id_chat_message_chattypes_guild", "tap id_chat_users_chat_toggle");
        // After joining, the guild's member list holds all three unions.
        check(s, true, "#0 \"Blue Hawks\"", "#1 \"Grey Owls\"", "#2 \"Red Wolves\"");
        // the phone answered the check of the location's pictures: it holds the inn's, not the stone's
        assertEquals("4200", m_server.getStalePictures());
    }

    @Test
    public void aTalkWithTheHermitEndsWithAnAwardAndANewLevel()
    {
        toLocation();
        // Row 2 of the member list is the Old Hermit. A private line to him opens the talk dialog.
        String s = chat("tap id_chat_users_chat_toggle", "longpick id_chat_members_list 2", "tap =OK",
                "type id_chat_message_edit_message hello", "tap id_chat_message_edit_send");
        check(s, true, "id_dialog_content_title TextView \"Old Hermit\"", "\"My goat ran off into the hills. Will you find her?\"", "#1 \"Not now\"");
        s = m_phone.run("pick id_dlg_dialog_answers 0");
        check(s, true, "\"You found her! Take this charm with my thanks.\"");
        check(s, false, "goat ran off");
        s = m_phone.run("pick id_dlg_dialog_answers 0");
        // The second answer ends the talk. The question is gone, and the award and the new level
        // show together.
        check(s, false, "id_dlg_dialog_question");
        check(s, true, "view_modal_award_text1 GTextView \"Charm of the Hermit\"", "view_modal_newlevel_name GTextView \"Lena\"",
                "view_modal_newlevel_level GBorderedTextView \"3\"");
        // the award stays till a tap of its own
        s = m_phone.run("tap id_chat_exit\ntap view_modal_newlevel_level");
        check(s, false, "view_modal_newlevel");
        check(s, true, "view_modal_award");
    }
}
