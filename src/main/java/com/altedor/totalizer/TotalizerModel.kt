/*
 * Stores totalizer readings as numbered property maps and keeps an ordered list of their keys, so
 * that records can be fetched, rewritten, counted and removed by position. The inner wrapper
 * writes each record to a map named "calmap" plus a running number. That record holds the initial
 * and final readings, the production hours and a timestamp. A separate storage sheet holds the
 * highest number used and the comma-joined key list. New keys are prepended, so position 0 is the
 * newest entry in the list, and a list written by put or delete ends in a comma. The get, update
 * and delete methods all resolve a position through that list, so the list must stay in step with
 * the maps.
 */
package com.altedor.totalizer

import android.content.Context
import com.altedor.kt.tools.PrivateStorageSheet
import com.altedor.kt.tools.PropertiesHelper
import com.altedor.kt.tools.PropertiesHelper.PropertyMap
import com.altedor.totalizer.TotalizerCalculator.ProductionHours
import com.altedor.totalizer.TotalizerCalculator.TotalizerData

/**
 * Keys inside each record map. The INITIAL and FINAL keys hold the two readings per product, and
 * the HOURS keys hold the production hours per product.
 */
const val CRUDE_HOURS = "crude_hours"
const val FINAL_CRUDE_KEY = "final_crude"
const val FINAL_GASOIL_KEY = "final_gasoil"
const val FINAL_HEAVY_KEY = "final_heavy"
const val FINAL_KEROSEN_KEY = "final_kerosen"
const val FINAL_LIGHT_KEY = "final_light"
const val FINAL_RCR_KEY = "final_rcr"
const val GASOIL_HOURS = "gasoil_hours"
const val HEAVY_HOURS = "heavy_hours"
/**
 * Sheet key of the comma-joined list of map keys, newest first, for example "calmap1,calmap0,".
 */
const val INDEXES = "TotalizerModel.indexes"
const val INITIAL_CRUDE_KEY = "initial_crude"
const val INITIAL_GASOIL_KEY = "initial_gasoil"
const val INITIAL_HEAVY_KEY = "initial_heavy"
const val INITIAL_KEROSEN_KEY = "initial_kerosen"
const val INITIAL_LIGHT_KEY = "initial_light"
const val INITIAL_RCR_KEY = "initial_rcr"
const val KEROSEN_HOURS = "kerosen_hours"
const val LIGHT_HOURS = "light_hours"
const val RCR_HOURS = "rcr_hours"

class   TotalizerModel(context: Context) {

    /**
     * Source of the per-record maps, looked up by names such as "calmap3".
     */
    private val propsHelper = PropertiesHelper(context,"totalizer_library_model")
    /**
     * Holds "last_index" and the key list stored under INDEXES.
     */
    private val sheet = PrivateStorageSheet(context, "totalizer_library_properties")

    /**
     * Returns 0 whatever it stores. The new record takes list position 0.
     */
    fun put(data:TotalizerModelData):Int{
        var lastIndex = -1
        try {
            val strIndex = sheet["last_index",""]
            if (!strIndex.isNullOrEmpty()) lastIndex = strIndex.toInt()
        } catch (e:Exception){
            // an unreadable last index starts the numbering anew
        }
        // With last_index "4" the record goes to calmap5. A missing or non-numeric value restarts
        // at calmap0.
        val index = if (lastIndex >= 0) lastIndex + 1 else 0
        val calMap = propsHelper["calmap$index"]
        val wrapper = CalMapWrapper(calMap)
        wrapper.put(data)
        sheet.put("last_index", index.toString())
        val indexes = sheet[INDEXES, ""]
        // Prepending keeps the newest entry first and adds the trailing comma, so "calmap0,"
        // becomes "calmap1,calmap0,".
        sheet.put(INDEXES,"calmap$index,$indexes")

        return 0
    }

    /**
     * Position 0 is the newest record. An empty list, or a key with no stored map, throws
     * IllegalStateException. A position beyond the list throws from the list lookup.
     */
    fun get(index:Int):TotalizerModelData{
        val indexes = sheet[INDEXES, ""]
        if(indexes.isNotEmpty()){
            val key = indexes.split(",")[index]
            if(propsHelper.has(key)) {
                val calMap = propsHelper[key]
                val wrapper = CalMapWrapper(calMap)
                return wrapper.get()
            }
        }

        throw IllegalStateException()
    }

    /**
     * Rewrites the record at a list position in place, leaving the key list and last_index
     * unchanged. The same lookup failures as in get apply.
     */
    fun update(index:Int,data: TotalizerModelData) {
        val indexes = sheet[INDEXES, ""]
        if(indexes.isNotEmpty()){
            val key = indexes.split(",")[index]
            if(propsHelper.has(key)) {
                val calMap = propsHelper[key]
                val wrapper = CalMapWrapper(calMap)
                wrapper.put(data)
            } else throw IllegalStateException()
        }else throw IllegalStateException()
    }


    fun totalCount():Int{
        try {
            val indexes = sheet.get(INDEXES, "")
            if (indexes.isEmpty()) return 0
            // the stored list ends with a comma, leaving an empty last entry
            val ind = indexes.split(",")
            // "calmap1,calmap0," splits into three parts with the last one empty, so the count is
            // 2. A list without a comma counts its single part.
            if(ind.size>1) return ind.size-1
            else return ind.size
        } catch (e:Exception){
            // unreadable indexes count as none
        }
        return 0
    }

    fun delete(index: Int){
        var str:String=""
        val indexes = sheet.get(INDEXES, "")
        if(indexes.isNotEmpty()){
            val list = indexes.split(",").toMutableList()
            // The trailing empty part is dropped first, so positions match those used by get.
            if(list.size>0 && list[list.lastIndex].length==0){
                list.removeAt(list.lastIndex)
            }
            // Only the key leaves the list. The map stays in storage and last_index is unchanged,
            // so later puts keep numbering past it.
            list.removeAt(index)
            for(index in list){
                str=str+index+","
            }
            // Rebuilds the list with a trailing comma. Removing the only entry stores an empty
            // string, which totalCount reports as 0.
            sheet.put(INDEXES,str)
        }
    }

    /**
     * Converts one record to and from its property map, field by field.
     */
    private inner class CalMapWrapper(val calMap: PropertyMap){

        fun put(data:TotalizerModelData){
            calMap.put(INITIAL_CRUDE_KEY,data.initialdata.crude)
            calMap.put(INITIAL_RCR_KEY,data.initialdata.rcr)
            calMap.put(INITIAL_GASOIL_KEY,data.initialdata.gasoil)
            calMap.put(INITIAL_KEROSEN_KEY,data.initialdata.kerosen)
            calMap.put(INITIAL_HEAVY_KEY,data.initialdata.heavy)
            calMap.put(INITIAL_LIGHT_KEY,data.initialdata.light)
            calMap.put(FINAL_CRUDE_KEY,data.finaldata.crude)
            calMap.put(FINAL_RCR_KEY,data.finaldata.rcr)
            calMap.put(FINAL_GASOIL_KEY,data.finaldata.gasoil)
            calMap.put(FINAL_KEROSEN_KEY,data.finaldata.kerosen)
            calMap.put(FINAL_HEAVY_KEY,data.finaldata.heavy)
            calMap.put(FINAL_LIGHT_KEY,data.finaldata.light)
            calMap.put(CRUDE_HOURS,data.hours.crude)
            calMap.put(RCR_HOURS,data.hours.rcr)
            calMap.put(GASOIL_HOURS,data.hours.gasoil)
            calMap.put(KEROSEN_HOURS,data.hours.kerosen)
            calMap.put(HEAVY_HOURS,data.hours.heavy)
            calMap.put(LIGHT_HOURS,data.hours.light)
            calMap.put("date",data.timeInMilli)
            calMap.commit()
        }

        fun get(): TotalizerModelData {
            val initdata = TotalizerData()
            initdata.crude = calMap.get(INITIAL_CRUDE_KEY).toDouble()
            initdata.rcr = calMap.get(INITIAL_RCR_KEY).toDouble()
            initdata.gasoil = calMap.get(INITIAL_GASOIL_KEY).toDouble()
            initdata.kerosen = calMap.get(INITIAL_KEROSEN_KEY).toDouble()
            initdata.heavy = calMap.get(INITIAL_HEAVY_KEY).toDouble()
            initdata.light = calMap.get(INITIAL_LIGHT_KEY).toDouble()
            val finaldata = TotalizerData()
            finaldata.crude = calMap.get(FINAL_CRUDE_KEY).toDouble()
            finaldata.rcr = calMap.get(FINAL_RCR_KEY).toDouble()
            finaldata.gasoil = calMap.get(FINAL_GASOIL_KEY).toDouble()
            finaldata.kerosen = calMap.get(FINAL_KEROSEN_KEY).toDouble()
            finaldata.heavy = calMap.get(FINAL_HEAVY_KEY).toDouble()
            finaldata.light = calMap.get(FINAL_LIGHT_KEY).toDouble()
            val hours = ProductionHours()
            hours.crude = calMap.getDouble(CRUDE_HOURS,0.0)
            // older entries keep a single "hours" value for all products
            if(hours.crude == 0.0) {
                hours.crude = calMap.getDouble("hours",0.0)
                if(hours.crude==0.0) throw IllegalStateException()
            }
            // Product hours missing from the map default to the crude hours, so a record with only
            // "hours" gives all six products the same figure.
            hours.rcr = calMap.getDouble(RCR_HOURS,hours.crude)
            hours.gasoil = calMap.getDouble(GASOIL_HOURS,hours.crude)
            hours.kerosen = calMap.getDouble(KEROSEN_HOURS,hours.crude)
            hours.heavy = calMap.getDouble(HEAVY_HOURS,hours.crude)
            hours.light = calMap.getDouble(LIGHT_HOURS,hours.crude)
            // A record without "date" gets Long.MAX_VALUE.
            val timeInMilli: Long = calMap.getLong("date",Long.MAX_VALUE)
            return TotalizerModelData(hours,initdata,finaldata,timeInMilli)
        }
    }

    /**
     * One saved record: production hours, initial and final readings, and the time in milliseconds
     * stored under "date".
     */
    class TotalizerModelData(val hours: ProductionHours,
                             val initialdata: TotalizerData,
                             val finaldata: TotalizerData,
                             val timeInMilli: Long)

}
