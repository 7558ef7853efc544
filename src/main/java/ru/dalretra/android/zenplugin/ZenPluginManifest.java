/*
 * Reads a plugin manifest XML whose root element must be <provider>, using an XmlPullParser to set
 * one field per recognised child element and skipping unknown ones. The file constructors apply
 * the no-arg defaults first and then parse. getTitle lazily resolves a display name from the
 * Company table through companyId.
 */
package ru.dalretra.android.zenplugin;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;

import ru.dalretra.android.support.XmlParserUtils;
import ru.dalretra.android.tableobjects.Company;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.mobile.data.plugin.PluginManifest;

/**
 * Plugin manifest read from a DalretraManifest.xml file; fields missing from the XML keep the
 * defaults set by the no-arg constructor.
 */
public class ZenPluginManifest {
    /**
     * Boxed and null when <build> is absent; unpackPlugin compares the builds of the installed and
     * the downloaded manifests.
     */
    public Long build;
    public String buildType;
    public Long companyId;
    public boolean notifiesOnLogin;
    public boolean subscriptionRequired;
    public boolean manualOnly;
    public boolean backgroundAllowed;
    public String id;
    public String preferencesFile;
    public String description;
    /**
     * Defaults to true; the plugin-version migration switches connections to autoImport 3 only for
     * plugins that declare false.
     */
    public boolean codeRequired;
    public PluginManifest.Api api;
    /**
     * Paths from the <js> entries under <files>, kept in document order; repeated entries
     * accumulate.
     */
    public ArrayList jsFiles;
    public String version;
    private String cachedTitle;

    public ZenPluginManifest() {
        jsFiles = new ArrayList();
        codeRequired = true;
        notifiesOnLogin = false;
        subscriptionRequired = false;
        api = PluginManifest.Api.Private;
    }

    public String getTitle() {
        if (cachedTitle == null) {
            // Falls back to the manifest id when companyId is null or no Company row matches. A
            // null result is not cached, so the lookup repeats on the next call.
            Company company = companyId == null ? null
                    : (Company) ObjectTable.fetchOne(Company.class, "id = " + String.valueOf(companyId));
            cachedTitle = company != null ? company.title : id;
        }
        return cachedTitle;
    }

    @SneakyThrows
    void parseManifest(InputStream in) {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        parser.nextTag();
        // Throws if the first tag is not <provider>; the loop below stops at the closing
        // </provider>.
        parser.require(XmlPullParser.START_TAG, null, "provider");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // A repeated single-value element overwrites the earlier one, so the last occurrence
            // wins.
            switch (name) {
                case "build":
                    // Long.valueOf throws NumberFormatException on non-numeric text, which aborts
                    // the whole parse; the same holds for <company>.
                    build = Long.valueOf(XmlParserUtils.readText(parser, name));
                    break;
                case "buildType":
                    buildType = XmlParserUtils.readText(parser, name);
                    break;
                case "subscriptionRequired":
                    // Boolean.valueOf yields true only for "true" in any letter case; any other
                    // text gives false.
                    subscriptionRequired = Boolean.valueOf(XmlParserUtils.readText(parser, name));
                    break;
                case "manualOnly":
                    manualOnly = Boolean.valueOf(XmlParserUtils.readText(parser, name));
                    break;
                case "backgroundAllowed":
                    backgroundAllowed = Boolean.valueOf(XmlParserUtils.readText(parser, name));
                    break;
                case "codeRequired":
                    codeRequired = Boolean.valueOf(XmlParserUtils.readText(parser, name));
                    break;
                case "description":
                    description = XmlParserUtils.readText(parser, name);
                    break;
                case "company":
                    companyId = Long.valueOf(XmlParserUtils.readText(parser, name));
                    break;
                case "version":
                    version = XmlParserUtils.readText(parser, name);
                    break;
                case "id":
                    id = XmlParserUtils.readText(parser, name);
                    break;
                case "api":
                    api = PluginManifest.Api.fromValue(XmlParserUtils.readText(parser, name));
                    break;
                case "notifiesOnLogin":
                    notifiesOnLogin = Boolean.valueOf(XmlParserUtils.readText(parser, name));
                    break;
                case "files":
                    // Reads the children of <files> until its closing tag. Each <js> entry is
                    // appended, and for <preferences> the last one wins.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            String subname = parser.getName();

                            if ("js".equals(subname)) {
                                jsFiles.add(XmlParserUtils.readText(parser, subname));
                            } else if ("preferences".equals(subname)) {
                                preferencesFile = XmlParserUtils.readText(parser, subname);
                            }
                        }
                    }
                    break;
                default:
                    XmlParserUtils.skip(parser);
                    break;
            }
        }
    }

    public ZenPluginManifest(String filename) {
        this(new File(filename));
    }

    @SneakyThrows
    public ZenPluginManifest(File file) {
        this();
        try (InputStream in = new FileInputStream(file)) {
            parseManifest(in);
        }
    }
}
