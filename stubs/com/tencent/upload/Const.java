// Stand-in for Tencent's photo storage constants: the file types a task names.
package com.tencent.upload;

public class Const {

	public enum FileType { Photo }
}
