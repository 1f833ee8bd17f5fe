/*
 * Upload and retrieval endpoints over the FileManager store, where each stored file is addressed
 * by a key. Upload writes the multipart stream under its original filename and returns the
 * resulting FileInfo. The download, static, image and fileinfo endpoints first check that the key
 * exists, then read the file's metadata and bytes. Download and static build the same response
 * using the stored file name, while image renders the bytes without a name.
 */
package com.callevex.carbon.web.core.controller;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.file.FileManager;
import com.callevex.carbon.file.exception.FileStoreException;
import com.callevex.carbon.file.model.FileInfo;
import com.callevex.carbon.web.AppModuleManager;
import com.callevex.carbon.web.core.dao.BaseParamDao;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("core/file")
public class BaseFileController extends BaseController {

    @Autowired
    AppModuleManager moduleManager;

    @Autowired
    FileManager fileManager;

    @Autowired
    BaseParamDao paramDao;

    @ResponseBody
    @RequestMapping("/upload")
    public JsonResult upload(@RequestParam("file") MultipartFile file) {
        try {
            // The stored file keeps the client's original filename, and the returned FileInfo
            // carries whatever the store assigned, including the key that later requests use.
            FileInfo info = fileManager.putFile(file.getInputStream(), file.getOriginalFilename());
            return JsonResult.OK(info);
        } catch (IOException e) {
            // An IOException from reading the upload stream is wrapped in the unchecked
            // FileStoreException so that it propagates out of the handler.
            throw new FileStoreException(e);
        }
    }

    @RequestMapping("/download")
    public ResponseEntity download(String key) {
        // Existence is checked first, so getFileInfo and getBytes are only called for a key the
        // store reports as present.
        if (fileManager.exist(key)) {
            FileInfo fileInfo = fileManager.getFileInfo(key);
            return renderFile(fileManager.getBytes(key), fileInfo.getName());
        } else {
            // For an unknown key no file is rendered and the handler returns null.
            return null;
        }
    }

    @RequestMapping("/fileinfo")
    @ResponseBody
    public JsonResult fileinfo(String key) {
        if (fileManager.exist(key)) {
            FileInfo fileInfo = fileManager.getFileInfo(key);
            return JsonResult.OK(fileInfo);
        } else {
            // Unlike the binary endpoints, a missing key here produces an explicit error result.
            return JsonResult.ERROR("文件不存在");
        }
    }

    @RequestMapping(value = {"/image"})
    public ResponseEntity image(String key) {
        if (fileManager.exist(key)) {
            // Only the bytes are passed to renderImage, and no file name or metadata is read.
            return renderImage(fileManager.getBytes(key));
        } else {
            return null;
        }
    }

    @RequestMapping(value = {"/static"})
    public ResponseEntity staticfile(String key) {
        if (fileManager.exist(key)) {
            // Identical to download: the bytes are sent under the stored file name from FileInfo.
            FileInfo fileInfo = fileManager.getFileInfo(key);
            return renderFile(fileManager.getBytes(key), fileInfo.getName());
        } else {
            return null;
        }
    }
}
