/*
 * The package-private constructor registers one mapper, the app package's, with the merged base
 * class, which answers each binding lookup through it.
 */
package androidx.databinding;

/**
 * The app's entry mapper, normally written by the data-binding compiler: DataBindingUtil creates
 * it and asks it for every binding. It delegates to the app's own mapper, which also brings in its
 * dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.raltetia.sectormentor.DataBinderMapperImpl());
  }
}
