/*
 * Builds the cloud storage lists for the current account. getAuthClouds turns each of the
 * account's storage sources into a Document and keeps one per description and type.
 * getAvaliableClouds offers a source-less Document for each supported type that has no such entry
 * and whose code is not fully covered by the "delete_clouds" preference mask. It re-reads the
 * account through getAccount, and the class holds no state beyond its single INSTANCE.
 */
package com.seldatra.mmn.cloudstorage.service;

import android.content.Context;

import com.seldatra.mmn.message.model.mapper.CloudMappingKt;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.preferences.AppPreferences;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloudService {
  public static final CloudService INSTANCE;
  
  @Nullable
  public final Account getAccount() {
    return AccountService.getInstance().getAccount();
  }
  
  @NotNull
  public final List<Document> getAuthClouds(@Nullable Account account, @NotNull Context context) {
    // A null account gives an empty list rather than null.
    if (account != null) {
      Iterable<Source> storageSources = account.getStorageSources();
      Collection<Document> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(storageSources, 10));
      for (Source source : storageSources) {
        // Passes true and the source itself, where getAvaliableClouds passes false and no source
        // for types not yet set up.
        Document document = CloudMappingKt.toCloudItem(new Document(), source.dataType, context, true, source);
        destination.add(document);
      } 
      // keep only the first cloud for each description and type
      Set<Object> seen = new HashSet<>();
      List<Document> distinctClouds = new ArrayList<>();
      for (Document document : destination) {
        // The key joins description and type as text, e.g. "Work" and 1 give "Work1". HashSet.add
        // returns false for a key already present, so later duplicates are dropped and source
        // order is kept.
        if (seen.add(document.getCloudDesc() + document.getCloudType()))
          distinctClouds.add(document); 
      } 
      return distinctClouds;
    } 
    return CollectionsKt.emptyList();
  }
  
  @NotNull
  public final List<Document> getAvaliableClouds(@NotNull CloudStorageService cloudService, @NotNull Context context) {
    int deletedCloudsCode = (new AppPreferences(context)).getInt2("delete_clouds");
    List<CloudStorageType> cloudsTypes = cloudService.getAvailableTypes();
    // types that have no authorized cloud yet
    Collection<CloudStorageType> unauthorizedTypes = new ArrayList<>();
    for (CloudStorageType type : cloudsTypes) {
      boolean matched = false;
      // The authorized list is rebuilt from the account for every supported type.
      List<Document> list = INSTANCE.getAuthClouds(INSTANCE.getAccount(), context);
      for (Document document : list) {
        if (document.getCloudType() == type.getValue()) {
          matched = true;
        } 
      } 
      if (!matched)
        unauthorizedTypes.add(type); 
    } 
    // skip types whose code bits are all set in the deleted-clouds mask
    Collection<CloudStorageType> remainingTypes = new ArrayList<>();
    for (CloudStorageType type : unauthorizedTypes) {
      // Worked example: mask 0110 and code 0010 give 0110, equal to the mask, so the type is
      // dropped. Code 1000 gives 1110, so it is kept. A code of 0 always drops the type.
      if (deletedCloudsCode != (CloudMappingKt.CloudTypeSpCodeMapping(type.getValue()) | deletedCloudsCode))
        remainingTypes.add(type); 
    } 
    List<Document> clouds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(remainingTypes, 10));
    for (CloudStorageType type : remainingTypes) {
      // Passes false and no source, unlike the authorized items built in getAuthClouds.
      Document document = CloudMappingKt.toCloudItem(new Document(), type.getValue(), context, false, null);
      clouds.add(document);
    } 
    return clouds;
  }
  
  private CloudService() {
  }
  
  static {
    INSTANCE = new CloudService();
  }
}
