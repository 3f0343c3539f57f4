/*
 * Describes a node in the tree of CoGo tasks, which is either a group holding child items or a
 * single task naming its activity class. The constructor chosen sets type and leaves the other
 * kind's field null.
 */
package com.eldenia.cogo;

public class CoGoTreeItem {
	public static enum Type {GROUP, TASK};
	public Integer imageId;
	public Integer titleId; 
	public Integer descriptionId;
	public Type type;
	public CoGoTreeItem [] groupTasks;
	public Class taskActivityClass;
	public CoGoTreeItem(Integer imageId, Integer titleId, Integer descriptionId, Class taskActivityClass) {
		this.imageId=imageId;
		this.titleId=titleId;
		this.descriptionId=descriptionId;
		this.type = Type.TASK;
		this.groupTasks = null;
		this.taskActivityClass = taskActivityClass;
	}
	public CoGoTreeItem(Integer imageId, Integer titleId, Integer descriptionId, CoGoTreeItem[] groupTasks) {
		this.imageId=imageId;
		this.titleId=titleId;
		this.descriptionId=descriptionId;
		this.type = Type.GROUP;
		this.groupTasks = groupTasks;
		this.taskActivityClass = null;
	}
}
