/*
 * Checks login on address 127.0.0.2. It covers the login endpoint's short answers and the
 * redirects that guard pages before login, after sign-out and once the device leaves the pool. It
 * also covers the verification code servlets, which sit outside the dispatcher, so they are found
 * among the registered servlet beans and called directly with the shared session.
 */
package com.torbenia.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class LoginControllerTest extends ConsoleTest {
    private static final String HSM = "127.0.0.2";

    @Autowired
    private List<ServletRegistrationBean<?>> servlets;

    @Test
    void loginAnswersFollowTheDeviceAndTheKeys() throws Exception {
        assertEquals("fail,", login("127.0.0.9"));
        assertEquals("emptys,", answer(post("/login.html")));
        assertEquals("yes,", login(HSM));
        assertEquals("success", action("/hsm/configPublicKey", "publicKey1", "PK-one", "publicKey2", ""));
        // Once a public key is set, the same plain login that answered yes, now answers empty, and
        // needs the key pair.
        assertEquals("empty,", login(HSM));
        // SK-one with PK-one is accepted, while the same private key with another public key is
        // refused.
        assertEquals("yes,", answer(post("/login.html").param("hsmIp", HSM).param("authentication", "true")
                .param("privateKey", "SK-one").param("publicKey", "PK-one")));
        assertEquals("fail,", answer(post("/login.html").param("hsmIp", HSM).param("authentication", "true")
                .param("privateKey", "SK-one").param("publicKey", "PK-other")));
    }

    @Test
    void pagesNeedALoginAndSignOutEndsIt() throws Exception {
        // Without a login, pages redirect to /sessionOut.html, but the login and session-out pages
        // open anyway.
        assertEquals("/sessionOut.html", perform(get("/index.html")).getRedirectedUrl());
        assertContains(page("/tologin.html"), "name=\"hsmIp\"", "/verifyCodeServlet", "name=\"validateCode\"", "resultServlet");
        assertContains(page("/sessionOut.html"), "/tologin.html");

        login(HSM);
        // The root path sends a logged-in session on to /index.html.
        assertEquals("/index.html", perform(get("/")).getRedirectedUrl());
        assertContains(page("/index.html"), HSM, "/vsm/getVsmList.html");
        assertContains(page("/welcome.html"), "HSM-STANDIN", HSM);

        // Signing out answers with the login form and ends the login.
        assertContains(page("/signOut"), "name=\"hsmIp\"");
        assertEquals("/sessionOut.html", perform(get("/index.html")).getRedirectedUrl());
    }

    @Test
    void anAjaxRequestWithTheHsmGoneIsRefused() throws Exception {
        login(HSM);
        // another login that fails closes the pool, so this session's HSM can no longer be reached
        MockHttpSession other = new MockHttpSession();
        assertEquals("fail,", answer(post("/login.html").session(other).param("hsmIp", "127.0.0.9")));

        // An AJAX request, marked by X-Requested-With, gets 403 and a SESSIONSTATUS header of
        // TIMEOUT instead of a redirect.
        MockHttpServletResponse ajax = perform(get("/welcome.html").header("X-Requested-With", "XMLHttpRequest"));
        assertEquals(403, ajax.getStatus());
        assertEquals("TIMEOUT", ajax.getHeader("SESSIONSTATUS"));
        assertEquals("/sessionOut.html", perform(get("/welcome.html")).getRedirectedUrl());

        // a login to another HSM leaves this session's HSM out of the pool
        login(HSM);
        // The answer is not checked; only its effect on the first session matters.
        mvc.perform(post("/login.html").session(other).param("hsmIp", "127.0.0.5"));
        assertEquals("/sessionOut.html", perform(get("/welcome.html")).getRedirectedUrl());
    }

    @Test
    void theVerificationCodeIsCheckedAgainstTheSession() throws Exception {
        MockHttpServletResponse image = servlet("/verifyCodeServlet", new MockHttpServletRequest());
        assertEquals("image/png", image.getContentType());
        // A PNG file begins with one byte followed by the letters PNG, so bytes 1 to 3 identify
        // the format.
        assertEquals("PNG", new String(image.getContentAsByteArray(), 1, 3, StandardCharsets.US_ASCII));
        // The servlet shares this test's session, so the code it stored can be read back here.
        String code = (String) session.getAttribute("validateCode");
        assertEquals(4, code.length());

        MockHttpServletRequest typed = new MockHttpServletRequest();
        // Lower case still matches, because the check ignores case.
        typed.setParameter("validateCode", code.toLowerCase());
        assertEquals("success", servlet("/resultServlet", typed).getContentAsString());
        typed.setParameter("validateCode", code + "X");
        assertEquals("fail", servlet("/resultServlet", typed).getContentAsString());
        assertEquals("fail", servlet("/resultServlet", new MockHttpServletRequest()).getContentAsString());
    }

    /** Runs the servlet the application registers for path (MockMvc reaches only the dispatcher). */
    private MockHttpServletResponse servlet(String path, MockHttpServletRequest request) throws Exception {
        ServletRegistrationBean<?> registration = servlets.stream()
                .filter(bean -> bean.getUrlMappings().contains(path)).findFirst().get();
        MockHttpServletResponse response = new MockHttpServletResponse();
        // HttpServlet.service dispatches on the method, so GET reaches doGet.
        request.setMethod("GET");
        request.setSession(session);
        registration.getServlet().service(request, response);
        return response;
    }
}
