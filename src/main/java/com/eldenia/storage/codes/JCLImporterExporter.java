/*
 * Writes a list of feature codes to an XML classifier file and reads them back from one. doExport
 * streams a fixed header, one Layer element per code and a fixed footer through a UTF-8 writer,
 * passing names and comments through escapeXml. doImport parses the file into a DOM tree and walks
 * the same nodes twice: the first pass counts Layer elements so progress can be scaled, and the
 * second builds FeatureCode objects and appends those whose name isCodeExist does not find in the
 * list. Both methods report progress and poll for cancellation through the listener, which may be
 * null.
 */
package com.eldenia.storage.codes;

import com.eldenia.storage.FeatureCode;
import com.eldenia.utils.FileFunctions;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JCLImporterExporter {


    /**
     * Returns false when codes is null or the writer cannot be created. Errors while writing or
     * closing are only printed to the stack trace output and do not change the result.
     */
    public boolean doExport(ArrayList<FeatureCode> codes, File cldFile, CodeImportExportListener importExportListener) {
        if (codes == null) return false;
        OutputStreamWriter writer;
        try {
            // The writer encodes as UTF-8, which matches the encoding the header declares.
            writer = new OutputStreamWriter(FileFunctions.newFileOutputStream(cldFile), "UTF8");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // The header opens Document, Classifier, a single group TerrainElement and its Layers
            // element. Every code becomes a Layer under that one element, so the footer written
            // after the loop must close these in reverse order.
            writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "\n" + "<Document id=\"1\" name=\"JustinClassifier\" version=\"1\" vendor=\"JAVAD GNSS\">\n" + "<Classifier pngPath=\"\" dwgPath=\"\" resourcesPath=\"\">" + "\t\t\t\t\t\t\t\t\t<!--*1-->\n" + "    <Style><!-- default style, don't change --></Style>" + "    \t\t\t\t<!--*2-->\n" + "    <TerrainElements>\n" + "      <TerrainElement enabled=\"true\" guid=\"01\" code=\"group\" name=\"group\" description=\"\">\n" + "\t    <DataType text=\"false\" point=\"true\" line=\"false\" polyline=\"false\" region=\"false\"/>\n" + "\t\t<Styles>" + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t<!--*2-->\n" + "\t\t  <Style><!-- ther you can define bas styles for all elements--></Style>\n" + "\t\t</Styles>\n" + "\t\t<Layers>\n");

            // Holds the last percentage sent to the listener. Starting at 0 means the first report
            // comes once progress passes 1%.
            double updatePercentThredhould = 0;
            for (int index = 0; index < codes.size(); index++) {
                FeatureCode code = codes.get(index);
                // The point and line flags are always opposites, so each layer is typed as either
                // a point or a line. The polyline attribute is always written as false.
                String isPoint = code.isPolyline ? "false" : "true";
                String isPolyline = code.isPolyline ? "true" : "false";
                // The guid is the code's index in the list, and the numeric code is written as is.
                // Only name and comment pass through escapeXml.
                writer.write("\t\t\t<Layer enabled=\"true\" guid=\"" + index + "\" code=\"" + code.number +
                        "\" name=\"" + escapeXml(code.name) +
                        "\" description=\"" + escapeXml(code.comment) + "\">\n" +
                        "\t\t\t<DataType text=\"false\" point=\"" + isPoint + "\" line=\"" + isPolyline + "\" polyline=\"false\" region=\"false\"/>\n" +
                        "            <Styles>" + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t<!--*2-->\n" + "\t\t\t  <Style><!-- layer style --></Style>\n" + "\t\t\t</Styles>" +
                        "                                          \t\t\t\t\n" + "          </Layer>\n");
                // Cancellation is checked only after the current layer is fully written. The loop
                // then breaks, but the footer is still written.
                if (importExportListener != null && importExportListener.isCanceled()) break;
                // Example with 200 codes: index 2 gives 1.0, which is not more than 1 above 0, so
                // nothing is sent. Index 3 gives 1.5, which is reported and becomes the new
                // threshold.
                double percent = (100.0 * index) / codes.size();
                if (percent - updatePercentThredhould > 1) {
                    if (importExportListener != null) {
                        importExportListener.updatePercent(percent);
                    }
                    updatePercentThredhould = percent;
                }
            }
            // Closes Layers, TerrainElement, TerrainElements, Classifier and Document, in the
            // reverse of the order the header opened them.
            writer.write(
                    "</Layers>\n" +
                            "      </TerrainElement>\n" +
                            "    </TerrainElements>\n" +
                            "  </Classifier>\n" +
                            "</Document>\n");

        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Closing flushes the characters still buffered in the writer to the file. Without it,
            // the end of the document can be lost.
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    // Escapes characters that would break an XML attribute value
    private static String escapeXml(String value) {
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped a second time. String.valueOf turns a null into the text "null".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The codes list is changed in place, so after a failure or cancellation it may already hold
     * some imported codes. Returns false for a null list, for any exception (which is printed), or
     * when a cancel is seen at one of the loop checks.
     */
    public boolean doImport(File jclFile, ArrayList<FeatureCode> codes, CodeImportExportListener importExportListener) {
        if (codes == null) return false;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // These settings stop the parser from loading content that the document refers to
                // outside itself. Parsers that do not support the features are still used.
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(jclFile);
            // Normalizing merges adjacent text nodes before the tree is read.
            doc.getDocumentElement().normalize();
            // The first 10% is reported once parsing has finished. Progress over the layers then
            // fills the range from 10 to 100.
            double updatePercentThredhould = 10.0;
            if (importExportListener != null) {
                importExportListener.updatePercent(10);
            }
            // Only the first TerrainElements element in document order is read. Any later ones are
            // ignored.
            NodeList terrainElementsList = doc.getElementsByTagName("TerrainElements");
            Node terrainElements = null;
            if ((terrainElementsList != null) && (terrainElementsList.getLength() > 0)) {
                terrainElements = terrainElementsList.item(0);
            }
            // The first pass only counts layers, giving the total that the percentage formula in
            // the second pass divides by.
            int layersCount = 0;
            if ((terrainElements != null) && (terrainElements.getNodeType() == Node.ELEMENT_NODE)) {
                NodeList terrainElementArray = terrainElements.getChildNodes();
                for (int index = 0; index < ((terrainElementArray.getLength())); index++) {
                    if (importExportListener != null && importExportListener.isCanceled()) return false;

                    Node element = terrainElementArray.item(index);
                    if (element.getNodeType() == Node.ELEMENT_NODE && element.getNodeName().equals("TerrainElement")) {
                        Element terrainElement = (Element) element;
                        // getElementsByTagName searches all descendants, and only the first Layers
                        // element found is used.
                        NodeList layersList = terrainElement.getElementsByTagName("Layers");
                        Node layers = null;
                        if ((layersList != null) && (layersList.getLength() > 0)) {
                            layers = layersList.item(0);
                        }
                        if (layers != null) {
                            NodeList layersArray = layers.getChildNodes();
                            for (int j = 0; j < ((layersArray.getLength())); j++) {
                                if (importExportListener != null && importExportListener.isCanceled()) return false;
                                Node layerNode = layersArray.item(j);
                                // Only direct element children named Layer are counted. Whitespace
                                // text nodes and other elements are skipped.
                                if (layerNode.getNodeType() == Node.ELEMENT_NODE && layerNode.getNodeName().equals("Layer")) {
                                    layersCount++;
                                }
                            }
                        }
                    }
                }
            }
            // The second pass repeats the first traversal, so it visits exactly the layers that
            // were counted.
            if (terrainElements != null && terrainElements.getNodeType() == Node.ELEMENT_NODE) {
                NodeList terrainElementArray = terrainElements.getChildNodes();
                for (int index = 0; index < ((terrainElementArray.getLength())); index++) {
                    if (importExportListener != null && importExportListener.isCanceled()) return false;

                    Node elementNode = terrainElementArray.item(index);
                    if (elementNode.getNodeType() == Node.ELEMENT_NODE && elementNode.getNodeName().equals("TerrainElement")) {
                        Element terrainElement = ((Element) elementNode);

                        NodeList layersList = terrainElement.getElementsByTagName("Layers");
                        Node layers = null;
                        if ((layersList != null) && (layersList.getLength() > 0)) {
                            layers = layersList.item(0);
                            if (layers != null) {
                                NodeList layersArray = layers.getChildNodes();
                                for (int j = 0; j < ((layersArray.getLength())); j++) {
                                    if (importExportListener != null && importExportListener.isCanceled()) return false;
                                    Node layerNode = layersArray.item(j);
                                    if (layerNode.getNodeType() == Node.ELEMENT_NODE && layerNode.getNodeName().equals("Layer")) {
                                        Element layer = ((Element) layerNode);
                                        // A missing attribute comes back as an empty string, not
                                        // null.
                                        String layerCode = layer.getAttribute("code");
                                        String layerName = layer.getAttribute("name");
                                        String layerDescription = layer.getAttribute("description");

                                        NodeList dataTypeList = null;
                                        // Takes the first DataType element anywhere inside the
                                        // layer.
                                        dataTypeList = layer.getElementsByTagName("DataType");

                                        Node dataTypeNode = null;
                                        boolean isPolyline = false;
                                        if ((dataTypeList != null) && (dataTypeList.getLength() > 0)) {
                                            dataTypeNode = dataTypeList.item(0);
                                            if (dataTypeNode != null) {
                                                if (dataTypeNode.getNodeType() == Node.ELEMENT_NODE) {
                                                    Element dataType = (Element) dataTypeNode;
                                                    String polyline = dataType.getAttribute("polyline");
                                                    // Only the exact text "true" sets isPolyline. Any
                                                    // other value, or a missing attribute, leaves it
                                                    // false.
                                                    if (polyline != null && polyline.equals("true"))
                                                        isPolyline = true;
                                                }
                                            }
                                        }

                                        FeatureCode code = new FeatureCode(layerName);
                                        code.comment = layerDescription;
                                        try {
                                            // An empty or non-numeric code attribute throws here,
                                            // and the number keeps its default.
                                            code.number = Integer.parseInt(layerCode);
                                        } catch (NumberFormatException huhErr) {
                                            // keep the default number
                                        }
                                        // Codes are matched by name, so only the first occurrence
                                        // is kept. This applies to names already in the list and
                                        // to duplicates within the same file.
                                        if (!isCodeExist(codes, code)) {
                                            codes.add(code);
                                        }
                                        // on cancel skip the rest of this element's layers
                                        if (importExportListener != null && importExportListener.isCanceled()) break;
                                        // Example with 45 layers: j=0 gives 10.0, which is not
                                        // reported. j=1 gives 12.0, which is 2 above the threshold
                                        // of 10, so it is sent and becomes the new threshold.
                                        double percent = 10.0 + (90.0 * j) / layersCount;
                                        if (percent - updatePercentThredhould > 1) {
                                            if (importExportListener != null) {
                                                importExportListener.updatePercent(percent);
                                            }
                                            updatePercentThredhould = percent;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does a linear, case-sensitive scan on name equality. Because it runs once per imported
     * layer, the import's work grows with list size times layer count.
     */
    public boolean isCodeExist(ArrayList<FeatureCode> codes, FeatureCode feature){
        for(FeatureCode code : codes){
            if(code.name.equals(feature.name))return true;
        }
        return false;
    }




}
