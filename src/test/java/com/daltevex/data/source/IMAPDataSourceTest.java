/*
 * Starts GreenMail's IMAPS server once for the class, using a key pair generated on the spot, and
 * fills one user's folders with messages. It then checks that IMAPDataSource returns one row per
 * folder that holds messages, with its path, name, message count and size, and that a wrong
 * password fails with IOException. The same keystore is given to the server and used as the JVM
 * trust store, so the client accepts the self-signed certificate. All of these properties are set
 * before the GreenMail instance is created.
 */
package com.daltevex.data.source;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loads a mailbox's folders from GreenMail's IMAPS server on port 3993, whose certificate, made here with keytool, the
 * JVM trusts through javax.net.ssl.trustStore.
 */
public class IMAPDataSourceTest {
    /**
     * Class-wide folder, so the keystore outlives each test and is removed only after stopServer.
     */
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    /**
     * Shared by both tests; each test registers its own user, so their mailboxes do not mix.
     */
    private static GreenMail greenMail;

    @BeforeClass
    public static void startServer() throws Exception {
        final String keystore = new File(FOLDER.getRoot(), "localhost.p12").getPath();
        final Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "36500", "-keystore", keystore,
                "-storepass", "changeit").inheritIO().start();
        // A nonzero keytool exit fails setup here, before a server is started on a missing
        // keystore.
        assertEquals(0, keytool.waitFor());
        System.setProperty("greenmail.tls.keystore.file", keystore);
        System.setProperty("greenmail.tls.keystore.password", "changeit");
        System.setProperty("javax.net.ssl.trustStore", keystore);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        greenMail = new GreenMail(ServerSetupTest.IMAPS);
        greenMail.start();
    }

    @AfterClass
    public static void stopServer() {
        greenMail.stop();
        // Clears the trust store again so later tests in the same JVM do not validate certificates
        // against this keystore.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    @Test
    public void loadsMessageCountsAndSizesOfEveryFolder() throws Exception {
        final GreenMailUser user = greenMail.setUser("reader@localhost", "reader", "secret");
        final ImapHostManager manager = greenMail.getManagers().getImapHostManager();
        final MailFolder inbox = manager.getInbox(user);
        inbox.store(GreenMailUtil.newMimeMessage("Subject: one\r\n\r\nshort"));
        inbox.store(GreenMailUtil.newMimeMessage("Subject: two\r\n\r\nshort"));
        manager.createMailbox(user, "INBOX.Sent").store(GreenMailUtil.newMimeMessage("Subject: sent\r\n\r\nshort"));
        final MailFolder year = manager.createMailbox(user, "Archive.2024"); // Archive only holds folders: no row
        final String lines = ("x".repeat(98) + "\r\n").repeat(17000); // 1.6 MB: two of them make 3 whole MB
        year.store(GreenMailUtil.newMimeMessage("Subject: big\r\n\r\n" + lines));
        year.store(GreenMailUtil.newMimeMessage("Subject: bigger\r\n\r\n" + lines));

        // Port 3993 is the one ServerSetupTest.IMAPS listens on.
        final TableModel table = new IMAPDataSource("localhost", 3993, "reader", "secret", null).load(null);
        final List<String> rows = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // A top-level folder's path is an empty array, which joins to "", so its line starts
            // with "|".
            rows.add(String.join(".", (String[]) table.getValueAt(row, 0)) + "|" + table.getValueAt(row, 1) + "|"
                    + table.getValueAt(row, 2) + "|" + table.getValueAt(row, 3));
        }
        // Sorting makes the assertion independent of the order in which the server lists folders.
        Collections.sort(rows);
        // Archive.2024 gives path Archive, name 2024, 2 messages and 3 MB. INBOX.Sent gives 1
        // message and INBOX gives 2; both have 0 because their short messages stay under a
        // megabyte. Archive itself has no messages and so no row.
        assertEquals("[Archive|2024|2|3, INBOX|Sent|1|0, |INBOX|2|0]", rows.toString());
    }

    @Test(expected = IOException.class)
    public void wrongPasswordFails() throws Exception {
        greenMail.setUser("writer@localhost", "writer", "secret");
        // Same server and user setup as above, but the password does not match, so load is
        // expected to throw IOException.
        new IMAPDataSource("localhost", 3993, "writer", "wrong", null).load(null);
    }
}
