/*
 * Base class for the web tests. Each subclass boots the whole application and drives it through
 * MockMvc, keeping one mock session so that a login carries over to the requests that follow.
 * Requests pass through a shared chain that attaches the session and reads the body as UTF-8.
 * Further helpers scrape the VSM list, add a VSM and wait on the device's background tasks.
 */
package com.torbenia.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.StreamUtils;

/**
 * Drives the console as its pages do: MockMvc with the filters, logged in through /login.html.
 * Each test class works on its own stand-in device address.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ConsoleTest {
    static {
        // Set in a static block so the property is in place before Spring builds the application
        // context.
        System.setProperty("hsm.standin.hosts", "127.0.0.1,127.0.0.2,127.0.0.3,127.0.0.4,127.0.0.5");
    }

    @Autowired
    protected MockMvc mvc;

    /**
     * By default JUnit creates a new instance for each test method, so each test starts with a
     * fresh session that is not logged in.
     */
    protected MockHttpSession session = new MockHttpSession();

    protected String login(String hsmIp) throws Exception {
        // The answer is the login endpoint's raw text, for example yes, or fail, with the trailing
        // comma.
        return answer(post("/login.html").session(session).param("hsmIp", hsmIp));
    }

    protected MockHttpServletResponse perform(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request.session(session)).andReturn().getResponse();
    }

    protected String answer(MockHttpServletRequestBuilder request) throws Exception {
        return perform(request).getContentAsString(StandardCharsets.UTF_8);
    }

    /** An action's answer, posted with name/value pairs. */
    protected String action(String url, String... params) throws Exception {
        MockHttpServletRequestBuilder request = post(url);
        // Parameters come in pairs, so action(url, "a", "1", "b", "2") posts a=1 and b=2; an odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return answer(request);
    }

    /** A page, which must open. */
    protected String page(String url) throws Exception {
        MockHttpServletResponse response = perform(get(url));
        assertEquals(200, response.getStatus(), url);
        return response.getContentAsString(StandardCharsets.UTF_8);
    }

    protected static String fetch(String url) throws Exception {
        // Opens a real connection rather than going through MockMvc, for links the application
        // answers with, such as log downloads.
        try (InputStream in = new URL(url).openStream()) {
            return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
        }
    }

    /** The VSMs the list page shows. */
    protected List<String> vsmIds() throws Exception {
        // Each VSM row carries a form="batch" input whose value is its id, so the regex yields one
        // id per row in page order.
        Matcher row = Pattern.compile("form=\"batch\" value=\"([^\"]+)\"").matcher(page("/vsm/getVsmList.html"));
        List<String> ids = new ArrayList<>();
        while (row.find()) {
            ids.add(row.group(1));
        }
        return ids;
    }

    /** Adds one VSM through the add form and answers its id. */
    protected String createVsm(String type) throws Exception {
        List<String> before = vsmIds();
        assertEquals("success", action("/vsm/addVsm.html", "resouces", "1", "vsmType", type, "number", "1"));
        List<String> added = vsmIds();
        // Removing the ids seen before leaves only the new one; any other count fails the test.
        added.removeAll(before);
        assertEquals(1, added.size());
        return added.get(0);
    }

    /** Waits until the device's last long task has left "handling". */
    protected static void awaitTask() throws InterruptedException {
        // A fixed pause of 2.1 seconds rather than a poll of the task state.
        Thread.sleep(2100);
    }

    /** Sends request more times than the pool holds objects for an address; a page still opens. */
    protected void assertPoolKept(MockHttpServletRequestBuilder request) {
        // assertTimeoutPreemptively runs the block on another thread and aborts it after 30
        // seconds, so a request that never returns fails the test instead of hanging the run.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            for (int i = 0; i < 11; i++) {
                perform(request);
            }
            page("/index.html");
        });
    }

    protected static void assertContains(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), () -> "expected '" + part + "' in:\n" + text);
        }
    }
}
