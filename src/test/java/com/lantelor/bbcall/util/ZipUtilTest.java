package com.lantelor.bbcall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** web.zip 的形式：顶层web/，子目录的文件条目前不一定有目录条目 */
	@Test
	public void upZipFileCreatesNestedFolders() throws Exception {
		File zip = tmp.newFile("web.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("web/css/"));
		out.putNextEntry(new ZipEntry("web/index.html"));
		out.write("<html/>".getBytes(StandardCharsets.UTF_8));
		out.putNextEntry(new ZipEntry("web/res/imgs/a.txt"));
		out.write("a".getBytes(StandardCharsets.UTF_8));
		out.close();

		String dest = tmp.getRoot().getPath() + "/bbcall/";
		ZipUtil.upZipFile(zip, dest);

		assertTrue(new File(dest, "web/css").isDirectory());
		assertEquals("<html/>", new String(Files.readAllBytes(new File(dest, "web/index.html").toPath()), StandardCharsets.UTF_8));
		assertEquals("a", new String(Files.readAllBytes(new File(dest, "web/res/imgs/a.txt").toPath()), StandardCharsets.UTF_8));
	}
}
