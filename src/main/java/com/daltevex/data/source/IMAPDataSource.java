/*
 * Connects to an IMAP server over SSL, walks its folder tree and turns each folder that was opened
 * and read into a table row of parent path, folder name, message count and size in whole
 * megabytes. load calls getMailboxInfo, which fills the shared folders map through the recursive
 * printFolderTree and prints folder details and a size-ordered listing to standard output. load
 * then reads that map back to build its rows, so the two steps must run in that order on the same
 * instance. The map is cleared at the start of each scan, so after a successful connect it
 * reflects only the latest server contents.
 */
package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.table.AbstractTableModel;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.util.MailSSLSocketFactory;

import java.awt.Component;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.mail.Authenticator;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.swing.table.TableModel;

import nu.xom.Document;
import nu.xom.Element;

public class IMAPDataSource extends AbstractDataSource {
    private final String host;
    private final int port;
    private final String username;
    private final String password;
    private final String mailbox;
    /**
     * Keyed by a folder's full name as the server reports it; filled by printFolderTree during
     * getMailboxInfo and read afterwards by load.
     */
    private Map<String, FolderInfo> folders;

    public IMAPDataSource(String host, int port, String username, String password, String mailbox) {
        this.folders = new HashMap<>();
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.mailbox = mailbox;
    }

    @Override
    public TableModel load(Component parent) throws IOException, SQLException {
        try {
            // Each row is an Object[4] in the column order declared below; the anonymous table
            // model keeps a reference to this list rather than a copy.
            final List rows = new ArrayList();
            // Fills folders as a side effect; the returned string is not used. Host and
            // credentials are passed from the fields, while port is read from its field inside
            // getMailboxInfo.
            getMailboxInfo(null, host, username, password);

            // Rows follow the HashMap's iteration order, not the size order that getMailboxInfo
            // prints.
            for (Map.Entry<String, FolderInfo> entry : folders.entrySet()) {
                FolderInfo fi = entry.getValue();
                int msgCount = fi.messageCount;
                Long size = fi.size;
                System.out.println(entry.getKey() + " : " + msgCount + " : " + size);
                // A name like INBOX.Work.Reports gives the parts INBOX, Work and Reports; a name
                // containing no dot stays a single part.
                String[] folderNames = entry.getKey().split("\\."); // use dot as separator in folder names
                if (folderNames != null && folderNames.length > 0) {
                    // For INBOX.Work.Reports this is {INBOX, Work}; a top-level name such as INBOX
                    // gives an empty array.
                    String[] foldersOnly = Arrays.copyOf(folderNames, folderNames.length - 1); // this is absolute parent path
                    // The last part becomes the Mailbox column; this local shadows the mailbox
                    // field.
                    String mailbox = folderNames[folderNames.length - 1]; // assume end of split folderNames array delimited by dot
                    // The size placed here is the whole-megabyte figure stored by printFolderTree,
                    // not a byte count.
                    rows.add(new Object[]{foldersOnly, mailbox, msgCount, size});
                }
            }

            return new AbstractTableModel() {
                @Override
                public int getRowCount() {
                    return rows.size();
                }

                @Override
                public int getColumnCount() {
                    return 4;
                }

                @Override
                public Object getValueAt(int rowIndex, int columnIndex) {
                    // columnIndex must stay below 4, the length of every row array, or the array
                    // access throws.
                    return ((Object[]) rows.get(rowIndex))[columnIndex];
                }

                @Override
                public String getColumnName(int column) {
                    switch (column) {
                        case 0:
                            return "Folder";
                        case 1:
                            return "Mailbox";
                        case 2:
                            return "Messages";
                        case 3:
                            return "Size";
                    }

                    // Any column outside 0 to 3 has no name and gets null.
                    return null;
                }

                @Override
                public Class<?> getColumnClass(int columnIndex) {
                    switch (columnIndex) {
                        case 0:
                            // The parent path is kept as an array, so renderers receive String[]
                            // rather than a joined string.
                            return String[].class;
                        case 1:
                            return String.class;
                        case 2:
                            return Integer.class;
                        case 3:
                            return Long.class;
                    }

                    return null;
                }
            };
        } catch (Exception e) {
            // Every failure, including login and SSL errors raised by getMailboxInfo, reaches the
            // caller as an IOException with the original as its cause.
            throw new IOException(e);
        }
    }

    /**
     * Hands the stored username and password to JavaMail whenever the session asks for
     * credentials, which lets store.connect() below be called with no arguments.
     */
    private static class SASLMasqueradeAuthenticator extends Authenticator {
        String username;
        String password;

        public SASLMasqueradeAuthenticator(String username, String password) {
            super();
            this.username = username;
            this.password = password;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(username, password);
        }
    }

    /**
     * Connects to the IMAP server and collects message count and size of every folder.
     *
     * @param inputStream not used
     */
    public String getMailboxInfo(String inputStream, String host, String username, String password) throws NoSuchProviderException, MessagingException, IOException, GeneralSecurityException, Exception {
        // In an IMAP LIST, % matches names on one hierarchy level only, so this lists the
        // top-level folders; deeper levels are reached by the recursion in printFolderTree.
        String mailboxPath = "%"; // % needed to get all mailboxes
        // Get a Properties object
        Properties props = System.getProperties();
        MailSSLSocketFactory socketFactory = new MailSSLSocketFactory();
        socketFactory.setTrustAllHosts(false);
        // These puts go into the JVM-wide system properties, so they stay set for the rest of the
        // process and are seen by every later Session built from them.
        props.put("mail.imaps.ssl.socketFactory", socketFactory);
        // Because the store protocol is imaps, the argument-free getStore and connect calls below
        // open an SSL IMAP store using the host and port set next and the login supplied by the
        // authenticator.
        props.put("mail.store.protocol", "imaps");
        props.put("mail.imaps.host", host);
        // The port comes from this instance's field, while the host comes from the method
        // argument.
        props.put("mail.imaps.port", Integer.toString(port));
        // Get a Session object
        Session session = Session.getInstance(props,
                new SASLMasqueradeAuthenticator(username, password));
        session.setDebug(false);
        // Get a Store object
        Store store = session.getStore();

        // Connect
        store.connect();

        try {
            Folder folder = store.getDefaultFolder();
            // Runs only after connect has succeeded; if login fails, the map keeps the entries of
            // the previous scan.
            folders.clear();

            // When the default folder cannot hold folders nothing is listed and folders stays
            // empty.
            if ((folder.getType() & Folder.HOLDS_FOLDERS) != 0) { // otherwise no children folders
                Folder[] folderList = folder.list(mailboxPath);
                for (int i = 0; i < folderList.length; i++) { // all root folders
                    try {
                        // all is true, so each root is walked to the bottom. A MessagingException
                        // inside one root is printed and the loop moves on, so part of that root's
                        // subtree may be missing while entries already recorded stay.
                        printFolderTree(folderList[i], true, "    ");
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            // Runs even when listing fails, so the connection is not left open; folders opened by
            // printFolderTree are closed by its own finally block first.
            store.close();
        }

        // The comparator looks sizes up in folders by key, so every key placed in sorted_map must
        // exist in folders; this ordered copy only feeds the printout below.
        ValueComparator bvc = new ValueComparator(folders);
        TreeMap<String, FolderInfo> sorted_map = new TreeMap<>(bvc);

        sorted_map.putAll(folders);

        for (Map.Entry<String, FolderInfo> entry : sorted_map.entrySet()) {
            FolderInfo fi = entry.getValue();
            int msgCount = fi.messageCount;
            Long size = fi.size;
            System.out.println(entry.getKey() + " : " + msgCount + " : " + size);
        }

        return null;
    }

    /**
     * Recurses the folder tree, printing folder details and recording message count and size of each folder.
     */
    void printFolderTree(Folder folder, boolean all, String margin)
            throws Exception, MessagingException {
        // An equality test, not a bit test: only a folder whose type is exactly HOLDS_FOLDERS, so
        // it cannot hold messages, is skipped without being opened. It is never recorded in
        // folders, and its children are still walked when all is true.
        if (folder.getType() == Folder.HOLDS_FOLDERS) {
            if (((folder.getType() & Folder.HOLDS_FOLDERS) != 0)  // folder holds other folders
                    && all) {
                Folder[] childFolders = folder.list();
                for (int i = 0; i < childFolders.length; i++) {
                    printFolderTree(childFolders[i], all, margin + "    ");
                }
            }
            return;
        }
        // Opened read-only, so reading messages does not change their flags; the finally block
        // closes it again.
        folder.open(Folder.READ_ONLY);
        try {
            Message[] msgs = folder.getMessages();
            boolean openFolder = true;

            // Use a suitable FetchProfile
            FetchProfile fp = new FetchProfile();
            // Envelope data for all messages is fetched in bulk by the single fetch call rather
            // than one message at a time.
            fp.add(FetchProfile.Item.ENVELOPE);
            folder.fetch(msgs, fp);
            System.out.println(margin + "Name:      " + folder.getName());
            System.out.println(margin + "Full Name: " + folder.getFullName());
            System.out.println(margin + "URL:       " + folder.getURLName());

            if (openFolder) {
                if (!folder.isSubscribed()) {
                    System.out.println(margin + "Not Subscribed");
                }
                if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0) {
                    if (folder.hasNewMessages()) {
                        System.out.println(margin + "Has New Messages");
                    }

                    System.out
                            .println(margin + "Total Messages:  " + folder.getMessageCount());
                    System.out.println(margin + "New Messages:    "
                            + folder.getNewMessageCount());
                    System.out.println(margin + "Unread Messages: "
                            + folder.getUnreadMessageCount());
                }
                if ((folder.getType() & Folder.HOLDS_FOLDERS) != 0) {
                    System.out.println(margin + "Is Directory");
                }

                // Sums each message's size as reported by the server to get the folder total in
                // bytes.
                long sizeInBytes = 0;
                for (Message msg : msgs) {
                    sizeInBytes += msg.getSize();
                }

                // Integer division truncates: 3,500,000 bytes gives 3, and any folder under
                // 1,048,576 bytes gives 0.
                long sizeInMB = sizeInBytes / (1024 * 1024L);
                System.out.printf(margin
                        + "Folder Size in MB: %d\n", sizeInMB); // lose fractional part
                // Stores the megabyte figure, not bytes; the message count is asked of the folder
                // again rather than taken from msgs.length.
                FolderInfo fi = new FolderInfo(folder.getMessageCount(),sizeInMB);
                // load later splits this full-name key on dots to get the parent path and folder
                // name.
                folders.put(folder.getFullName(), fi);

                if (folder instanceof IMAPFolder) {
                    IMAPFolder ifolder = (IMAPFolder) folder;
                    String[] attrs = ifolder.getAttributes();
                    if (attrs != null && attrs.length > 0) {
                        System.out.println(margin + "IMAP Attributes:");
                        for (int i = 0; i < attrs.length; i++) {
                            System.out.println(margin + "    " + attrs[i]);
                        }
                    }
                }
            }
            System.out.println();

            // A folder that holds both messages and subfolders is recorded above, and its children
            // are then walked while it is still open.
            if ((folder.getType() & Folder.HOLDS_FOLDERS) != 0) {
                if (all) {
                    Folder[] childFolders = folder.list();
                    for (int i = 0; i < childFolders.length; i++) {
                        printFolderTree(childFolders[i], all, margin + "    ");
                    }
                }
            }
        } finally {
            // false means deleted-flagged messages are not expunged on close.
            folder.close(false);
        }
    }

    /**
     * Totals for one folder; size is in whole megabytes as computed by printFolderTree.
     */
    class FolderInfo {
        int messageCount;
        Long size;

        public FolderInfo(int messageCount, Long size) {
            this.messageCount = messageCount;
            this.size = size;
        }

    }

    /**
     * Orders folder names by descending folder size.
     */
    class ValueComparator implements Comparator {

        /**
         * The map whose values are compared; compare casts each looked-up value to FolderInfo.
         */
        Map map;

        public ValueComparator(Map map) {
            this.map = map;
        }

        public int compare(Object keyA, Object keyB) {

            FolderInfo valueA = (FolderInfo) map.get(keyA);
            FolderInfo valueB = (FolderInfo) map.get(keyB);
            Long firstSize = valueA.size;
            Long secondSize = valueB.size;

            // A smaller first size returns 1, which places larger folders ahead of smaller ones.
            if (firstSize < secondSize) {
                return 1;
            } else if (firstSize == secondSize) {
                return 1;
            } else {
                return -1;
            }
        }

    }

    @Override
    public Document getDocument(ApplicationModel applicationModel) {
        return null;
    }

    @Override
    public void save(Element dataSource) {

    }

}
