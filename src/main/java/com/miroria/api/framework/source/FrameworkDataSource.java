package com.miroria.api.framework.source;

import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.SDate;

import java.util.ArrayList;

public interface FrameworkDataSource {
    /**
     * 根据住院号查询患者ID
     *
     * @param hospitalNumber 住院号
     * @return 患者ID
     */
    int getPatientIdByHospitalNumber(String hospitalNumber);

    /**
     * 判断病人ID是否存在
     *
     * @return true 存在
     */
    boolean patientExists(long patientId);

    /**
     * 病人查询
     *
     * @param trees                病人记录
     * @param lastName             姓
     * @param firstName            名
     * @param birthDate            出生日期
     * @param registrationNumber   登记号
     * @param nationalId           身份证
     * @param admissionDate        最近住院时间
     * @return 查询人数
     */
    int lookupPatient(ArrayList<RecordTree> trees,
                             String lastName, String firstName,
                             SDate birthDate,
                             String registrationNumber, String nationalId,
                             SDate admissionDate);
}
