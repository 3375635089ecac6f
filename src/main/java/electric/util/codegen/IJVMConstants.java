/*
 * Class file format numbers used when writing classes: the header values, the tags of constant
 * pool entries and the class access flags.
 */
package electric.util.codegen;

/**
 * Numbers of the Java class file format used when writing classes.
 */
public interface IJVMConstants
{
  // class file header; version 49.0 needs no stack map frames
  int MAGIC = 0xCAFEBABE;
  int MINOR_VERSION = 0;
  int MAJOR_VERSION = 49;

  // constant pool tags
  int CONSTANT_UTF8 = 1;
  int CONSTANT_CLASS = 7;
  int CONSTANT_FIELDREF = 9;
  int CONSTANT_METHODREF = 10;
  int CONSTANT_NAME_AND_TYPE = 12;

  // access flags
  int ACC_PUBLIC = 0x0001;
  int ACC_SUPER = 0x0020;
}
