create table t_msbd_fixdatalog (
    fid bigint primary key, foptime timestamp, fopuserid bigint, ftraceid varchar(64), fentityid varchar(100),
    fopreason varchar(999)
);

create table t_msbd_fixdatalog_e (
    fid bigint, fentryid bigint primary key, fseq int, ffixpluginurl varchar(255), fbillno varchar(100),
    fbillid bigint, fbillentryseq int, fbillentryid bigint, ffixfieldmark varchar(100), ffixfieldname varchar(100),
    ffixbeforevalue varchar(255), ffixaftervalue varchar(255)
);

create table t_msbd_inspectlogentry (fentryid bigint primary key, ffixeddatadetail_tag varchar(64), fisfixed int);
