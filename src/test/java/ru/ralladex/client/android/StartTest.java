/*
 * Checks the first screens after launch: the language list, then the two server entries, then the
 * login screen, each reached by picking the first row.
 */
package ru.ralladex.client.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends JobTest
{
    @Test
    public void startShowsLanguagesThenServersThenLogin()
    {
        assertTrue(m_phone.screen().contains("LanguagesScreen"));
        String servers = m_phone.run("pick id_vert_list_actions 0");
        assertTrue(servers, servers.contains("\"Local A\"") && servers.contains("\"Local B\""));
        String login = m_phone.run("pick id_vert_list_actions 0");
        assertTrue(login, login.contains("LoginScreen") && login.contains("id_login_login Button \"Log in\""));
    }
}
