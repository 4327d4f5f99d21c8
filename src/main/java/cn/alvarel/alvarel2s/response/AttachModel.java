/*
 * The outer class only scopes AttachmentEntity, a description of one file that is filled through
 * setters and has no getters.
 */
package cn.alvarel.alvarel2s.response;

/**
 * 附件（attachment/add_batch）。字段名即 JSON 键，不能有静态字段
 */
public class AttachModel {

    /**
     * Each setter just stores its value; numeric fields left unset stay 0, and string fields stay
     * null.
     */
    public static class AttachmentEntity {
        private String attach;
        private int filekind;
        private String filetype;
        private String filename;
        private int filesize;
        private int playtime;
        private int sort;

        public void setAttach(String attach) {
            this.attach = attach;
        }

        public void setFilekind(int filekind) {
            this.filekind = filekind;
        }

        public void setFiletype(String filetype) {
            this.filetype = filetype;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setFilesize(int filesize) {
            this.filesize = filesize;
        }

        public void setPlaytime(int playtime) {
            this.playtime = playtime;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }
    }
}
