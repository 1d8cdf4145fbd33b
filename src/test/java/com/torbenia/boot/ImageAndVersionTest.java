/*
 * Runs image export and import, file upload, sign download and the HSM and VSM upgrades on the
 * device the VSM tests use. Export answers a status, an image link and a sign, separated by
 * commas. The image is fetched over HTTP and imported back with that sign. Once the background
 * task has had time to end, the test checks the VSM's values and the task list rows.
 */
package com.torbenia.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.torbenia.boot.util.ConfigPath;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Image and upgrade actions, and the task list they fill; on the VSM tests' device. */
class ImageAndVersionTest extends ConsoleTest {

    @BeforeEach
    void logIn() throws Exception {
        login(VsmControllerTest.HSM);
    }

    /**
     * Sets one VSM's token through the batch token form; the monitor page later reads it back.
     */
    private void setToken(String vsm, String token) throws Exception {
        assertEquals("success", action("/vsm/tokenEdit.html", "vsmIds", vsm, "token", token));
    }

    /**
     * A null content type leaves the part without one.
     */
    private static MockMultipartFile file(String name, String fileName, byte[] content) {
        return new MockMultipartFile(name, fileName, null, content);
    }

    private static String taskRow(String name, String status) {
        // Matches a row of cells: the name, any one cell, success, then the status. For example
        // taskRow("HSM升级", "success") needs HSM升级, a cell, success and success in that order; (?s)
        // lets .* span lines.
        return "(?s).*<td>" + name + "</td>\\s*<td>[^<]*</td>\\s*<td>success</td>\\s*<td>" + status + "</td>.*";
    }

    @Test
    void anExportedImageImportsBack() throws Exception {
        String vsm = createVsm("SVSM");
        setToken(vsm, "ORIGINAL");
        // export[0] holds the status, export[1] the image link and export[2] the sign that is
        // later sent with the import.
        String[] export = action("/image/exportVsmImage", "vsmid", vsm, "format", "0").split(",");
        assertEquals("success", export[0]);
        String image = fetch(export[1]);
        // The image text holds the token, so the export captured the VSM's state at that moment.
        assertContains(image, "ORIGINAL");

        // Changing the token after the export lets the later check tell a restored image from the
        // current state.
        setToken(vsm, "CHANGED");
        // curl cannot read a file whose name holds a comma
        assertEquals("fail", answer(multipart("/image/importVsmImage")
                .file(file("authFile", vsm + ",1.img", image.getBytes(StandardCharsets.UTF_8)))
                .param("vsmid", vsm).param("sign", export[2]).param("format", "0")));
        assertEquals("success", answer(multipart("/image/importVsmImage")
                .file(file("authFile", vsm + ".img", image.getBytes(StandardCharsets.UTF_8)))
                .param("vsmid", vsm).param("sign", export[2]).param("format", "0")));
        awaitTask();
        // Seeing ORIGINAL rather than CHANGED shows that the import wrote the exported state back.
        assertContains(page("/vsm/getVsmMonitorInfo?vsmid=" + vsm), "<td>ORIGINAL</td>");
        String tasks = page("/tasks/tasksList.html");
        assertEquals(true, tasks.matches(taskRow("导出影像", "success")), tasks);
        assertEquals(true, tasks.matches(taskRow("导入影像", "success")), tasks);

        assertContains(page("/image/toImport.html"), "name=\"authFile\"");
        assertContains(page("/image/toExport.html"), "/image/downLoadSign");
        // a stopped VSM is not exported, nor imported into
        assertEquals("success", action("/vsm/updateVsmStatus.html", "vsmId", vsm, "isOnline", "true"));
        // A stopped VSM answers status with a trailing comma and no link.
        assertEquals("status,", action("/image/exportVsmImage", "vsmid", vsm, "format", "0"));
        assertEquals("fail", answer(multipart("/image/importVsmImage")
                .file(file("authFile", vsm + ".img", image.getBytes(StandardCharsets.UTF_8)))
                .param("vsmid", vsm).param("sign", export[2]).param("format", "0")));
        assertPoolKept(post("/image/exportVsmImage").param("vsmid", vsm).param("format", "0"));
        // An id the device does not know answers statusFail, instead.
        assertEquals("statusFail,", action("/image/exportVsmImage", "vsmid", "vsm99", "format", "0"));
        assertPoolKept(post("/image/exportVsmImage").param("vsmid", "vsm99").param("format", "0"));
        // Waits so that no task started here is still running when the next test begins.
        awaitTask();
    }

    @Test
    void theSignDownloadsAsAFile() throws Exception {
        MockHttpServletResponse sign = perform(post("/image/downLoadSign").param("sign", "0123abcd"));
        // The sign comes back as an attachment named exportSign.txt, with the sign text unchanged
        // as its body.
        assertEquals("attachment; filename=exportSign.txt", sign.getHeader("content-disposition"));
        assertEquals("0123abcd", sign.getContentAsString());
    }

    @Test
    void anUploadedFileIsKeptWithItsInfo() throws Exception {
        String answer = answer(multipart("/image/upLoadImgFile").file(file("file", "../up:load+1.bin", "DATA".getBytes()))
                .param("requestId", "r-1").param("info", "about the file"));
        JSONObject json = JSONObject.parseObject(answer);
        assertEquals(true, json.getBoolean("success"));
        assertEquals("r-1", json.getString("requestId"));
        assertEquals("about the file", json.getString("message"));
        // The path part and the : and + of "../up:load+1.bin" are dropped, so the file lands in
        // the upload folder as upload1.bin.
        File saved = new File(ConfigPath.getProAppPath(), "upload1.bin");
        assertEquals("DATA", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // The info text is kept beside the file, under the same name plus .txt.
        assertEquals("about the file", new String(Files.readAllBytes(new File(saved.getPath() + ".txt").toPath()), StandardCharsets.UTF_8));
        assertContains(page("/image/toUpLoadImgFile.html"), "name=\"file\"");

        // A zero-byte file answers success false, and nothing is written.
        String empty = answer(multipart("/image/upLoadImgFile").file(file("file", "empty.bin", new byte[0])));
        assertEquals(false, JSONObject.parseObject(empty).getBoolean("success"));
        assertEquals(false, new File(ConfigPath.getProAppPath(), "empty.bin").exists());
    }

    @Test
    void upgradesSetTheVersion() throws Exception {
        byte[] pkg = "PACKAGE".getBytes(StandardCharsets.UTF_8);
        // The digest travels as hex text beside the package; both upgrades send it with the same
        // bytes.
        String digest = "db8c4a998e49940ae50d595ad3029f05d5dea08da5d61311fb3fb55d8cb712ce"; // openssl dgst -sm3
        assertContains(page("/version/toUpgradeHsm.html"), "/version/wholePackageUpgradeHsm");
        assertEquals("success", answer(multipart("/version/wholePackageUpgradeHsm").file(file("authFile", "hsm.pkg", pkg))
                .param("version", "2.0.0").param("digest", digest)));

        String vsm = createVsm("GVSM");
        assertContains(page("/version/toUpgradeVsm.html?vsmid=" + vsm), "value=\"" + vsm + "\"");
        assertEquals("success", answer(multipart("/version/wholePackageUpgradeVsm").file(file("authFile", "vsm.pkg", pkg))
                .param("vsmid", vsm).param("version", "3.0.0").param("digest", digest)));
        awaitTask();
        // The device and the VSM then report the versions the uploads were sent with.
        assertContains(page("/hsm/runStatusMonitor.html"), "<td>2.0.0</td>");
        assertContains(page("/vsm/getVsmMonitorInfo?vsmid=" + vsm), "<td>3.0.0</td>");
        String tasks = page("/tasks/tasksList.html");
        assertEquals(true, tasks.matches(taskRow("HSM升级", "success")), tasks);
        assertEquals(true, tasks.matches(taskRow("VSM升级", "success")), tasks);

        // curl cannot read a package whose name holds a comma
        MockHttpServletRequestBuilder hsmUpgrade = multipart("/version/wholePackageUpgradeHsm")
                .file(file("authFile", "hsm,2.pkg", pkg)).param("version", "2.0.1").param("digest", digest);
        assertEquals("fail", answer(hsmUpgrade));
        // The refused upload, sent repeatedly, must still leave the device reachable.
        assertPoolKept(hsmUpgrade);
        assertEquals("fail", answer(multipart("/version/wholePackageUpgradeVsm").file(file("authFile", "vsm,2.pkg", pkg))
                .param("vsmid", vsm).param("version", "3.0.1").param("digest", digest)));
    }
}
