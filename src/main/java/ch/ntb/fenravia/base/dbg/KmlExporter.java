/*
 * Builds a KML string in memory. startDocument opens the kml and Document elements on a new
 * serializer writing to a StringWriter, export appends one Placemark with a Point per entry, and
 * endDocument closes both elements, returns the text and keeps it for toString.
 */
package ch.ntb.fenravia.base.dbg;

import android.util.Xml;

import ch.ntb.fenravia.base.model.GeoLocation;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * writes a kml export. Usage of the class:
 * 
 * a) call startDocument() b) call export(List<KmlExporterEntry>
 * entries) for every exporter group c) call endDocument() to construct the
 * complete kml document. This method return the created kml document string.
 * 
 */
public class KmlExporter {

	/**
	 * One placemark: the name becomes its label, and only latitude and longitude of the location
	 * are written.
	 */
	public static class KmlExporterEntry {
		public String name;
		public GeoLocation location;
	}

	private String result = null;
	private XmlSerializer xmlSerializer = null;
	private Writer writer = null;

	public void startDocument() throws IllegalArgumentException,
			IllegalStateException, IOException {
		xmlSerializer = Xml.newSerializer();
		writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag("", "kml");
		xmlSerializer.startTag("", "Document");
	}

	/**
	 * Requires a prior startDocument. It nulls the serializer and writer, so a second call, or a
	 * later export without a new startDocument, throws NullPointerException.
	 */
	public String endDocument() throws IllegalArgumentException,
			IllegalStateException, IOException {

		xmlSerializer.endTag("", "Document");
		xmlSerializer.endTag("", "kml");
		xmlSerializer.endDocument();

		result = writer.toString();
		writer.close();
		writer = null;
		xmlSerializer = null;
		
		return result;
	}

	public void export(List<KmlExporterEntry> entries)
			throws IllegalArgumentException, IllegalStateException, IOException {
		
		for( KmlExporterEntry entry : entries){
			xmlSerializer.startTag("", "Placemark");
			xmlSerializer.startTag("", "name");
			xmlSerializer.text(entry.name);
			xmlSerializer.endTag("", "name");

			xmlSerializer.startTag("", "Point");
			xmlSerializer.startTag("", "coordinates");
			// KML lists coordinates longitude first, so a location at lat 47.5, lon 9.6 is written
			// as "9.6,47.5"; altitude is left out.
			String text = String.valueOf(entry.location.getLongitude())+","+String.valueOf(entry.location.getLatitude());
			xmlSerializer.text(text);
			xmlSerializer.endTag("", "coordinates");
			xmlSerializer.endTag("", "Point");
			xmlSerializer.endTag("", "Placemark");
		}
	}

	/**
	 * Null until endDocument has completed once.
	 */
	@Override
	public String toString() {
		return result;
	}

}
