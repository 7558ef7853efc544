/*
 * Holds a plugin's metadata, filled either from an XML manifest whose root element is "provider"
 * or from a JSON object that carries only id, company and description. Loading from XML copies
 * known child elements into the public fields and collects script file names from the files block.
 * validate requires a non-empty id and a non-zero company. getTitle resolves the company through
 * ObjectTable once and caches the result.
 */
package ru.dalretra.android.zenplugin;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ru.dalretra.android.support.XmlParserUtils;
import ru.dalretra.android.tableobjects.Company;
import ru.dalretra.android.tableobjects.ObjectTable;

/**
 * Class for ZenPlugin metadata
 */
public class ZPManifest {
    public  String  id;
    public  String  description;
    public  String  version;
    public  String  preferences;
    public  Long    company;
    public  Long    build;
    /**
     * Stays true unless the manifest sets codeRequired; Boolean.valueOf turns any text other than
     * "true", in any case, into false.
     */
    public  Boolean codeRequired = true;
    /**
     * Script names from files/js entries, in document order.
     */
    public  ArrayList<String> files = new ArrayList<>();

    /**
     * Cache for getTitle; null means the title is not yet resolved.
     */
    private String  mCompanyTitle;

    public ZPManifest() {}
    /**
     * The stream is closed even when parsing throws.
     */
    public ZPManifest(File manifestFile) throws Exception {
        FileInputStream fileInputStream = new FileInputStream(manifestFile);
        try {
            loadXml(fileInputStream);
        } finally {
            fileInputStream.close();
        }
    }

    public ZPManifest(String manifestFilename) throws Exception {
        this(new File(manifestFilename));
    }

    public ZPManifest(FileInputStream stream) throws Exception {
        loadXml(stream);
        validate();
    }

    /**
     * Reads only id, company and description; version, build, preferences and files keep their
     * defaults.
     */
    public ZPManifest(JSONObject manifest) throws Exception {
        this.id = ObjectTable.jsonGet(String.class, manifest, "id");
        this.company = ObjectTable.jsonGet(Long.class, manifest, "company");
        this.description = ObjectTable.jsonGet(String.class, manifest, "description");

        validate();
    }

    /**
     * The first call queries the Company row with this id and caches its title. When there is no
     * company id or no matching row, the plugin id is cached instead. Later calls return the cache
     * without querying again.
     */
    public String getTitle() {
        if (mCompanyTitle == null) {
            Company company = this.company == null ? null :
                    (Company) ObjectTable.fetchOne(Company.class, "id = " + this.company);
            mCompanyTitle = (company != null ? company.title : id);
        }
        return mCompanyTitle;
    }

    /**
     * Throws if the first tag is not "provider". The loop stops at provider's closing tag because
     * readText or skip consumes each child element whole.
     */
    void loadXml(InputStream inputStream) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(inputStream, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "provider");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "id":
                    this.id = XmlParserUtils.readText(parser, name);
                    break;
                case "version":
                    this.version = XmlParserUtils.readText(parser, name);
                    break;
                case "build":
                    // Long.valueOf throws NumberFormatException for non-numeric text, which aborts
                    // the whole load.
                    this.build = Long.valueOf(XmlParserUtils.readText(parser, name));
                    break;
                case "company":
                    this.company = Long.valueOf(XmlParserUtils.readText(parser, name));
                    break;
                case "description":
                    this.description = XmlParserUtils.readText(parser, name);
                    break;
                case "codeRequired":
                    this.codeRequired = Boolean.valueOf(XmlParserUtils.readText(parser, name));
                    break;
                // Inside "files", each "js" entry is appended in document order, and "preferences"
                // names the preferences file; other tags are skipped whole.
                case "files": {
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG)
                            continue;
                        String pname = parser.getName();
                        if ("js".equals(pname)) {
                            this.files.add(XmlParserUtils.readText(parser, pname));
                        } else if ("preferences".equals(pname)) {
                            this.preferences = XmlParserUtils.readText(parser, pname);
                        } else {
                            XmlParserUtils.skip(parser);
                        }
                    }
                    break;
                }
                default:
                    XmlParserUtils.skip(parser);
                    break;
            }
        }
    }

    private void validate() throws Exception {
        if (id == null || id.length() == 0) {
            throw new Exception("Wrong ZenPlugin id");
        } else if (company == null || company == 0) {
            throw new Exception("Wrong ZenPlugin company");
        }
    }
}
