// Stand-in for AigeStudio DatePicker's DPMode (cn.aigestudio.datepicker): how a tap on a day is taken.
package cn.aigestudio.datepicker.cons;

/**
 * This stub has only SINGLE and NONE, unlike the library's DPMode, which also has MULTIPLE for
 * picking several days.
 */
public enum DPMode {
    /** A tap on a day picks it at once. */
    SINGLE,
    /** Days cannot be picked. */
    NONE
}
