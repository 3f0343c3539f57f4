/*
 * Callbacks for an import that adds triangles and grouped shapes to a map as coordinate arrays,
 * and reports preparation and completion.
 */
package com.eldenia.storage.exportreport;

public interface ImportDelegate {

    public void addTriangleToMap(double[] p);

    public void addComplexToMap(int group, double[] p, boolean proposeEnd);

    public void addComplexToMap(int group, double[] p, boolean b, int shapePattern);

    public void importCompleted(boolean cancel, String fileName);

    public void prepareForDwgImport();

}
