/*
 * Stores and loads a page's ListMeta as JSON in an embedded-AI temp file. The file's name is kept
 * in the global session under a key built from the tenant id, user id and page id. writeOut
 * encodes and writes the file, then records its name for 36000 seconds. getMeta looks up that name
 * and decodes the file's first line, so each entry is scoped to one user on one page.
 */
package kd.bos.mservice.abishared.ai.listmeta;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.api.IFileWriter;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.filesystem.stream.ABIInputStream;
import com.kingdee.abi.filesystem.stream.ABIOutputStream;
import com.kingdee.abi.util.CloseUtil;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import kd.bos.mservice.abishared.ai.listmeta.model.ListMeta;
import kd.bos.mservice.abishared.ai.listmeta.model.ListMetaJsonDecoder;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;

public class MetaIOHelper {
    private static final String META_KEY_PREFIX = "qing_embedded_anal_meta_";

    /**
     * Returns null only when no file name is recorded. A read error or an empty first line yields
     * an empty ListMeta instead.
     */
    public static ListMeta getMeta(String pageId) {
        ListMeta listMeta = new ListMeta();

        String fileName = SessionUtil.getGlobalSessionImpl().get(generateMetaKey(pageId));
        if (StringUtils.isEmpty(fileName)) {
            return null;
        }

        IFileVisitor qingFileVisitor = FileFactory.newFileVisitor(TempFileType.EMBEDDED_AI_CACHE, fileName);
        ABIInputStream inputStream = null;
        BufferedReader br = null;
        try {
            inputStream = qingFileVisitor.getInputStream();
            br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            // Only the first line is decoded, which matches writeOut writing the encoded JSON in a
            // single write.
            String result = br.readLine();

            if (StringUtils.isNotEmpty(result)) {
                listMeta = ListMetaJsonDecoder.decode(result);
            }

        } catch (IOException e) {
            LogUtil.error(e);
        } finally {
            CloseUtil.close(inputStream);
            CloseUtil.close(br);
        }
        return listMeta;
    }

    public static void writeOut(ListMeta listMeta, String pageId) {
        IFile qingFile = FileFactory.newTempFile(TempFileType.EMBEDDED_AI_CACHE);
        IFileWriter qingFileWriter = qingFile.createWriter();
        ABIOutputStream os = null;
        Exception outputException = null;
        try {
            os = qingFileWriter.getOutputStream();
            String jsonMeta = JsonUtil.encodeToString(listMeta);
            os.write(jsonMeta.getBytes(StandardCharsets.UTF_8));
            // The session entry is set only after the bytes are written, so a failed write leaves
            // any earlier file name in place.
            SessionUtil.getGlobalSessionImpl()
                    .set(generateMetaKey(pageId), qingFile.getName(), 36000, TimeUnit.SECONDS);
        } catch (IOException e) {
            outputException = e;
            LogUtil.error(e);
        } finally {
            CloseUtil.close(os);
            // The writer is given the caught IOException, or null when the write succeeded.
            qingFileWriter.close(outputException);
        }
    }

    /**
     * For example, tenant t1, user u2 and page p3 give qing_embedded_anal_meta_t1_u2_p3. The ids
     * come from a new IntegratedUserContext on each call.
     */
    private static String generateMetaKey(String pageId) {
        UserContext userContext = new IntegratedUserContext();

        StringBuilder sb = new StringBuilder(META_KEY_PREFIX);
        sb.append(userContext.getTenantId());
        sb.append("_");
        sb.append(userContext.getUserId());
        sb.append("_");
        sb.append(pageId);
        return sb.toString();
    }

}
